/*
 * Launches the `more` and `callforward` screens through the host and hands them request-service
 * replies directly. Each reply is a `what=4` message carrying `requestid` and a JSON `str1`, sent
 * to the screen's `httpdailerMessenger`. Checks cover how `more` turns a `Menus` array into grid
 * entries, and which error message `callforward` shows for each status code.
 */
package com.Valbetor.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.Valbetor.R;
import com.Valbetor.ui.callforward;
import com.Valbetor.ui.more;
import com.Valbetor.ui.webviewvideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the tabs' jobs rest on: the menu grid built from Menus, the forwarding status codes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends MiscBase {

	/** Hands a what=4 reply of the request service to a screen. */
	void reply(Messenger to, String requestid, String str1) throws Exception {
		// A null target leaves delivery to the `Messenger`, which hands the message to the
		// screen's own handler; `step` then runs it on the main looper.
		Message m = Message.obtain(null, 4);
		Bundle b = new Bundle();
		b.putString("requestid", requestid);
		b.putString("str1", str1);
		m.setData(b);
		to.send(m);
		host.step();
	}

	@Test
	public void menuGridComesFromMenusAndSsoItemsSend200017() throws Exception {
		more m = (more) host.launch(more.class); // no account: the back end refuses 200016
		// `texts()` writes each view as `[id] text`, so this matches the error dialog's message
		// view.
		assertTrue(shows("[error_msg_show] Unknown account"));
		host.click("login_hihi_ok");
		// `NeedSSO` is `"y"` for `Pay` and `"N"` for `Web`, giving one entry of each kind.
		reply(m.httpdailerMessenger, "200016", "{\"RetCode\":\"00\",\"Menus\":[{\"MenuID\":\"7\",\"MenuName\":\"Pay\",\"MenuLink\":\"http://127.0.0.1:18080/page/x\",\"NeedSSO\":\"y\"},"
				+ "{\"MenuID\":\"8\",\"MenuName\":\"Web\",\"MenuLink\":\"http://127.0.0.1:18080/page/help\",\"NeedSSO\":\"N\"}]}");
		assertEquals(5, m.listItem_db_grid.size()); // after the app's own three entries
		more.GridGroup sso = m.listItem_db_grid.get(3), web = m.listItem_db_grid.get(4);
		// An SSO entry opens no screen itself; it carries request 200017 and a parameter array
		// whose index 5 holds the `MenuID`.
		assertNull(sso.intent);
		assertEquals(200017, sso.map.get("httpreqid"));
		assertEquals("7", ((String[]) sso.map.get("parm"))[5]);
		// A non-SSO entry opens `webviewvideo` with `MenuLink` as `url` and `MenuName` as `title`.
		assertEquals(webviewvideo.class.getName(), web.intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/help", web.intent.getStringExtra("url"));
		assertEquals("Web", web.intent.getStringExtra("title"));
		reply(m.httpdailerMessenger, "200016", "{\"RetCode\":\"00\"}"); // no Menus: nothing added
		assertEquals(5, m.listItem_db_grid.size());
	}

	@Test
	public void forwardingStatusCodesPickTheMessage() throws Exception {
		callforward c = (callforward) host.launch(callforward.class);
		// Each row is request id, reply, expected message. For 103, code 0 with
		// `mtcfu_not_allowed` means not supported, while code 0 with no description, or code 2,
		// means the check failed.
		Object[][] cases = { { "101", "{\"proxy_status_code\":1}", R.string.enablecallforwordfail },
				{ "102", "{\"proxy_status_code\":3}", R.string.disablecallforwordfail },
				{ "103", "{\"proxy_status_code\":0,\"result_desc\":\"mtcfu_not_allowed\"}", R.string.checkcallforwordnotsupport },
				{ "103", "{\"proxy_status_code\":0}", R.string.checkcallforwordfail },
				{ "103", "{\"proxy_status_code\":2,\"result_desc\":\"enabled\"}", R.string.checkcallforwordfail } };
		for (Object[] k : cases) {
			reply(c.httpdailerMessenger, (String) k[0], (String) k[1]);
			// The reply JSON is the assertion message, so a failure names its case.
			assertTrue(k[1].toString(), host.texts().contains("[error_msg_show] " + c.getString((Integer) k[2])));
			// Closes the dialog before the next case shows its own.
			host.click("login_hihi_ok");
		}
	}
}
