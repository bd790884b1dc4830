/*
 * Shows a titled multiple-choice list of the given rows, each checked from its "selected" flag,
 * and keeps that flag in step with every tap. OK joins the PhoneExt of the rows flagged "Y", in
 * list order, passes them with the constructor's position and TextView to the listener set by
 * SetListener, and closes the dialog; Cancel only closes it. The flags are written into the row
 * maps in place, so the caller's list keeps the new flags even after Cancel.
 */
package com.Valbetor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks the extensions a greeting short code transfers to. listData holds the group's phones with
 * an extension (keys PhoneExt, PhoneName, DeptName, selected "Y"/"N"); OK hands the chosen PhoneExt
 * values, comma-joined in list order, to MyListener.refreshActivity with the row position and view.
 */
public class SetSelectStortCodeDialog extends Dialog {

	public interface MyListener {
		void refreshActivity(String selected, int position, TextView view);
	}

	private final String shortCode;
	private final int position;
	private final TextView target;
	private final ArrayList<HashMap<String, Object>> listData;
	private MyListener listener;

	public SetSelectStortCodeDialog(Context context, String groupId, String transferNos, String shortCode, int position,
			TextView target, ArrayList<HashMap<String, Object>> listData) {
		super(context);
		this.shortCode = shortCode;
		this.position = position;
		this.target = target;
		// A null list becomes an empty one, so the dialog shows no rows and OK hands back an empty
		// string.
		this.listData = listData == null ? new ArrayList<HashMap<String, Object>>() : listData;
	}

	public void SetListener(MyListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_short_code);
		((TextView) findViewById(R.id.shortcode_title)).setText(getContext().getString(R.string.dessa_shortcode) + " " + shortCode);
		final ListView lv = (ListView) findViewById(R.id.shortcode_list);
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, Object> m : listData)
			names.add(m.get("PhoneExt") + "  " + m.get("PhoneName") + "  (" + m.get("DeptName") + ")");
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < listData.size(); i++)
			lv.setItemChecked(i, "Y".equals(listData.get(i).get("selected")));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				// With CHOICE_MODE_MULTIPLE the ListView has already toggled the row when this
				// click arrives, so isItemChecked reads the new state.
				listData.get(i).put("selected", lv.isItemChecked(i) ? "Y" : "N");
			}
		});
		findViewById(R.id.login_hihi_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// A comma goes before every value but the first: rows 101 and 205 checked give
				// "101,205".
				for (HashMap<String, Object> m : listData)
					if ("Y".equals(m.get("selected")))
						sb.append(sb.length() > 0 ? "," : "").append(m.get("PhoneExt"));
				// Without a listener the choice is dropped, but the dialog still closes.
				if (listener != null)
					listener.refreshActivity(sb.toString(), position, target);
				dismiss();
			}
		});
		findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
