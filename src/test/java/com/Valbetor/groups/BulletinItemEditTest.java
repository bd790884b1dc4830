/*
 * Robolectric test of the bulletin item editor on its own. A serialized map in the start intent
 * fills the fields, and the date picker dialog sets a release time. The map returned with the
 * result is then checked key by key. The expected publish date is built with the same GMT pattern
 * the item uses, so it follows the JVM's default zone rather than a fixed string.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Valbetor.PickerDialog;
import com.Valbetor.R;
import com.Valbetor.ui.bulletinboard_item_add_edit;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BulletinItemEditTest {

	/**
	 * Edit one bulletin item: the row's values are shown; a release time is picked with the date
	 * picker and the item is saved as content; the result (100) carries the map with the picked
	 * time in GMT, as the bulletin board reads it back.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void editItemWithReleaseDate() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("operationtype", "update");
		map.put("ItemID", "1001");
		map.put("ItemName", "Party");
		map.put("ItemDesc", "Friday");
		map.put("ItemLink", "");
		map.put("ItemContent", "Drinks at six");
		map.put("ItemPriority", "1");
		map.put("ItemPubilshDate", "2026-01-02T03:04:05+000");
		Bundle b = new Bundle();
		// The editor takes its row from the Bundle extra "map". With "operationtype" set to
		// "update", the assertions below expect the stored content and date to be shown.
		b.putSerializable("map", map);
		bulletinboard_item_add_edit a = Robolectric.buildActivity(bulletinboard_item_add_edit.class, new Intent().putExtras(b)).setup().get();
		assertEquals("Drinks at six", ((EditText) a.findViewById(R.id.edit_content)).getText().toString());
		// Only the date part of the stored timestamp is shown: "2026-01-02" out of
		// "2026-01-02T03:04:05+000".
		assertEquals("2026-01-02", ((TextView) a.findViewById(R.id.reservation_date_time)).getText().toString());

		a.findViewById(R.id.cal_date).performClick();
		// The click on cal_date opens the picker, so it is the latest dialog only if it is fetched
		// right after that click.
		PickerDialog d = (PickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.picker_date)).updateDate(2031, 4, 6);
		((TimePicker) d.findViewById(R.id.picker_time)).setHour(9);
		((TimePicker) d.findViewById(R.id.picker_time)).setMinute(7);
		// DatePicker months count from zero, so updateDate(2031, 4, 6) with hour 9 and minute 7
		// means May 6. Once login_hihi_ok confirms, it is shown as "2031-05-06 09:07".
		d.findViewById(R.id.login_hihi_ok).performClick();
		assertEquals("2031-05-06 09:07", ((TextView) a.findViewById(R.id.reservation_date_time)).getText().toString());

		((EditText) a.findViewById(R.id.project_id)).setText("Summer party");
		// The release-date option is chosen before saving, and the ItemPubilshDate assertion below
		// expects the picked time.
		a.findViewById(R.id.rd_reseravtionreleasedate).performClick();
		a.findViewById(R.id.sendsave).performClick();
		assertEquals(100, shadowOf(a).getResultCode());
		HashMap<String, Object> out = (HashMap<String, Object>) shadowOf(a).getResultIntent().getExtras().getSerializable("map");
		// In this pattern "+" is a literal and SSS is milliseconds, so a time picked to the minute
		// ends in "+000".
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSS");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The picked text is parsed in the JVM's default zone and formatted in GMT. In a GMT+8
		// zone, for example, the expected value is "2031-05-06T01:07:00+000".
		assertEquals(gmt.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-05-06 09:07")), out.get("ItemPubilshDate"));
		assertEquals("Summer party", out.get("ItemName"));
		assertEquals("Drinks at six", out.get("ItemContent"));
		// Keys the test never touched come back as they went in, including the empty link.
		assertEquals("", out.get("ItemLink"));
		assertEquals("1", out.get("ItemPriority"));
	}
}
