/*
 * Starts single activities straight through Robolectric with a chosen Intent, with no back end or
 * `AppHost`, and checks what they show and do. Checks cover view texts, the result codes and
 * finishing state from taps, and the next Intent an activity started. Files a screen reads are
 * written first into the app's cache dir, and preferences are set beforehand. The preferences are
 * the privacy URL, the service mail, and one log line written through `Log.writeLogtoFile` so a
 * log file exists. The call-record test gives the media player a fixed length and moves the main
 * looper's clock to read progress.
 */
package com.Valbetor.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.Valbetor.R;
import com.Valbetor.service.SipService;
import com.Valbetor.ui.ViewCustomerPic;
import com.Valbetor.ui.WebViewActivity;
import com.Valbetor.ui.about;
import com.Valbetor.ui.logemailui;
import com.Valbetor.ui.photoquality;
import com.Valbetor.ui.register_acc;
import com.Valbetor.ui.videoquality;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.ui.briefint;
import com.Valbetor.ui.showtext;
import com.Valbetor.ui.webviewvideo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screens the host starts by their Intent (no first-commit code starts them), and webviewvideo. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * `setClass` fills in the component, so a bare `new Intent()` with only extras works;
	 * `setup()` carries the activity through to resumed and visible.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * Throws `ClassCastException` if `id` isn't a `TextView`.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Registration shows the country its code sends; the quality rows read as Chat settings shows their values (1 High, 2 Normal, 0 Low). */
	@Test
	public void registrationShowsItsCountryAndQualityRowsReadAsChatSettings() {
		assertEquals("Hong Kong(+852)", text(start(register_acc.class, new Intent()), R.id.countrycode_txt));
		// For each screen, every row's first child is its label, in large, normal, small order.
		Activity[] screens = { start(photoquality.class, new Intent()), start(videoquality.class, new Intent()) };
		int[][] rows = { { R.id.photoquality_large_layout, R.id.photoquality_normal_layout, R.id.photoquality_small_layout },
				{ R.id.videoquality_large_layout, R.id.videoquality_normal_layout, R.id.videoquality_small_layout } };
		String[] words = { "High", "Normal", "Low" };
		for (int s = 0; s < 2; s++)
			for (int i = 0; i < 3; i++) assertEquals(words[i], ((TextView) ((ViewGroup) screens[s].findViewById(rows[s][i])).getChildAt(0)).getText().toString());
	}

	@Test
	public void textViewerShowsTitleAndContent() {
		showtext a = start(showtext.class, new Intent().putExtra("title", "Cloud groups").putExtra("content", "Buy a cloud group"));
		assertEquals("Cloud groups", text(a, R.id.txt_title));
		assertEquals("Buy a cloud group", text(a, R.id.news_item_content_text_view));
		a.findViewById(R.id.gohome).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void termsPageAcceptAndDecline() {
		WebViewActivity a = start(WebViewActivity.class, new Intent());
		// The page loaded is the string resource itself, used as the URL.
		assertEquals(a.getString(R.string.account_tandc), shadowOf(a.webview).getLastLoadedUrl());
		a.findViewById(R.id.button_webviw_ok).performClick();
		// OK gives result code 10 and cancel gives 12; a second instance is needed because the
		// first is already finishing.
		assertEquals(10, shadowOf(a).getResultCode());
		WebViewActivity b = start(WebViewActivity.class, new Intent());
		b.findViewById(R.id.button_webviw_cancel).performClick();
		assertEquals(12, shadowOf(b).getResultCode());
		assertTrue(a.isFinishing() && b.isFinishing());
	}

	@Test
	public void webPageShowsTitleAndLoadsUrl() {
		webviewvideo a = start(webviewvideo.class, new Intent().putExtra("title", "Rates").putExtra("url", "http://127.0.0.1:18080/page/rates"));
		assertEquals("Rates", text(a, R.id.webviewvideo_title));
		WebView w = a.findViewById(R.id.webviewvideo_web);
		// The shadow records the URL passed to the `WebView`.
		assertEquals("http://127.0.0.1:18080/page/rates", shadowOf(w).getLastLoadedUrl());
		a.findViewById(R.id.webviewvideo_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pictureViewerShowsPictureAndOpensViewerOnDoubleTap() throws Exception {
		// A real 8x8 PNG, so decoding the path yields a drawable.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		ViewCustomerPic a = start(ViewCustomerPic.class, new Intent().putExtra("fileaddr", f.getPath()).putExtra("Sendernumber", "85261234567"));
		ImageView img = a.findViewById(R.id.cust_image_pic);
		assertNotNull(img.getDrawable());
		// Two taps in a row count as a double tap, which starts a chooser wrapping an
		// `ACTION_VIEW` for the file.
		img.performClick();
		img.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(f.getPath(), view.getData().getPath());
		a.findViewById(R.id.view_cust_pic_done).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void callRecordDetailPlaysAndSavesContact() throws Exception {
		File record = new File(RuntimeEnvironment.getApplication().getCacheDir(), "call.amr");
		// An empty file is enough, since the next line gives the player a 125 s length for that
		// path.
		new FileOutputStream(record).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		Robolectric.buildService(SipService.class).create(); // the player, while the app runs
		briefint a = start(briefint.class, new Intent().putExtra("Outcallnum", "85261234567").putExtra("username", "Ann")
				.putExtra("record_path", record.getPath()).putExtra("call_dution", "65"));
		assertEquals("Ann", text(a, R.id.briefname));
		assertEquals("85261234567", text(a, R.id.briefnumber));
		a.findViewById(R.id.play_record_btn).performClick();
		// the player reports the length, then the position each second: the bar moves, the label shows the time left
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		ProgressBar bar = a.findViewById(R.id.xmpp_chat_seek);
		// Worked numbers: max is 125000 ms, and after 20 s progress is 20000. The time left is
		// 125000 − 20000 = 105000 ms, that is 105 s, shown as `01:45`.
		assertEquals(125000, bar.getMax());
		assertEquals(20000, bar.getProgress());
		assertEquals("01:45", text(a, R.id.record_time));
		// Save starts `ACTION_INSERT`, and the second button starts `ACTION_INSERT_OR_EDIT`; both
		// carry `phone` and `name` from the extras.
		a.findViewById(R.id.save_contactButton).performClick();
		Intent save = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, save.getAction());
		assertEquals("85261234567", save.getStringExtra("phone"));
		assertEquals("Ann", save.getStringExtra("name"));
		a.findViewById(R.id.save_exists).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("85261234567", add.getStringExtra("phone"));
		assertEquals("Ann", add.getStringExtra("name"));
	}

	@Test
	public void aboutShowsVersionAndOpensTermsPrivacyDisclaimer() {
		// The privacy entry takes its URL from this preference, not from a resource.
		new PreferencesProviderWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("PrivacyPolicyURL", "http://127.0.0.1:18080/page/privacy");
		about a = start(about.class, new Intent());
		assertEquals("1.0", text(a, R.id.advancesetting_version_name));
		// Terms opens `webviewvideo` with the title and URL from string resources.
		a.findViewById(R.id.termsofserive).performClick();
		Intent terms = shadowOf(a).getNextStartedActivity();
		assertEquals(webviewvideo.class.getName(), terms.getComponent().getClassName());
		assertEquals(a.getString(R.string.termsofservice), terms.getStringExtra("title"));
		assertEquals(a.getString(R.string.setting_termsofserviceurl), terms.getStringExtra("url"));
		a.findViewById(R.id.privacy).performClick();
		assertEquals("http://127.0.0.1:18080/page/privacy", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.disclaimer).performClick();
		assertEquals(a.getString(R.string.setting_disclaimer), shadowOf(a).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void sendLogMailsTheLogFiles() {
		Log.writeLogtoFile("D", "test", "a log line");
		new PreferencesProviderWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("ServiceEmail", "care@valbetor.example");
		logemailui a = start(logemailui.class, new Intent());
		// The screen lists the log files it found; index 0 is the one just written.
		File log = a.logfiles[0];
		assertTrue(text(a, R.id.logemailui_files).contains(log.getName()));
		a.findViewById(R.id.logemailui_send).performClick();
		// The send tap starts a chooser whose `EXTRA_INTENT` is the mail. Its recipient comes from
		// the `ServiceEmail` preference, and it attaches the log files as streams.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("care@valbetor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<android.net.Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(log.getPath(), files.get(0).getPath());
		assertTrue(a.isFinishing());
	}
}
