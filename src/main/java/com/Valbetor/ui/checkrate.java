/*
 * Shows the calling fee rates for a chosen country, using a bound service that does the HTTP work
 * and talks back through Messengers. onCreate starts binding to httpgetdataserver. When the
 * connection arrives, the activity registers its reply Messenger and sends a first rate request
 * with country code "X". Picking a country in CountryCode_name clears the list and sends a new
 * request for that code. Replies reach httpClientHandler_dailer, which turns a request-200013 JSON
 * body into rows of listItem_rate and refreshes RateAdapter, or shows an error dialog when RetCode
 * is not "00".
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * you  can check the  rates.
 */
public class checkrate extends Activity implements View.OnClickListener {
	public PreferencesProviderWrapper prefProviderWrapper;
	public String isregister;
	public static final String THIS_FILE = "checkrate";
	public static int GET_HTTP_DATA_STATE = 0;

	/**
	 * Message codes used with the service: 1 and 2 are sent to register and unregister this
	 * client, 3 carries a request, and 4 is the only reply type this activity handles.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Holds the return value of bindService; unbinding and sending both check it first.
	 */
	public boolean mhttpgetIsBound = false;
	/**
	 * Request code for the country picker started from onClick and matched in onActivityResult.
	 */
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	@SuppressLint("HandlerLeak")
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_SET_STRING_VALUE:
				Log.d(THIS_FILE,
						"testhttp getresult result    Balance $"
								+ msg.getData().getString("balance")
								+ "  Charge $"
								+ msg.getData().getString("charge")
								+ "  requestid-"
								+ msg.getData().getString("requestid")
								+ "  Min.Rate-"
								+ msg.getData().getString("rate")
								+ "  AreaName-"
								+ msg.getData().getString("areacode")
								+ "  MaxTalkTime-"
								+ msg.getData().getString("min")
								+ "  ErrorCode-"
								+ msg.getData().getString("errorcode")
								+ "  NewAccount-"
								+ msg.getData().getString("newAccount"));
				Log.d(THIS_FILE, "handleMessage result ErrorCode :"
						+ msg.getData().getString("errorcode"));
				// The progress box opened in GetFeeRate_Req is dismissed before the request id is
				// checked, so any string reply ends the wait.
				CustomProgress.dimiss();
				// Only the fee rate reply (id 200013) is parsed; other string replies are logged
				// and ignored.
				if (msg.getData().getString("requestid").equals("200013")) {
					String str = msg.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetFeeRate_Req str:" + str);
					// These defaults stand when the JSON fails to parse or lacks the keys, so the
					// error dialog then shows "Failed".
					String RetMessage = "Failed";
					String RetCode = "-1";
					String Currency = "";
					JSONArray Rates = null;
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (!jsonObject.isNull("Rates"))
							Rates = jsonObject.getJSONArray("Rates");
						if (!jsonObject.isNull("RetCode"))
							RetCode = jsonObject.getString("RetCode");
						if (!jsonObject.isNull("RetMessage"))
							RetMessage = jsonObject.getString("RetMessage");
						if (!jsonObject.isNull("Currency"))
							Currency = jsonObject.getString("Currency");
						else
							Currency = "";
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is RetCode "00", compared ignoring case; any other code, including
					// the default "-1", goes to the error dialog.
					if (RetCode != null && (RetCode.equalsIgnoreCase("00"))) {

						TextView textView = (TextView) findViewById(R.id.currency);
						textView.setText(Currency);
						// Rows are built in a separate list first, and then copied into
						// listItem_rate with clear and addAll. The adapter holds that same list
						// object, so assigning a new list instead would leave the adapter showing
						// stale data.
						ArrayList<HashMap<String, Object>> listItem_contact_localtmp = new ArrayList<HashMap<String, Object>>();
						listItem_contact_localtmp.clear();
						// A missing Rates array leaves Rates null, and the loop then adds nothing,
						// so the list ends up empty.
						for (int i = 0; Rates != null && i < Rates.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// An entry that throws while parsing is skipped, and the remaining
							// entries are still added.
							try {
								JSONObject mJSONObject;
								mJSONObject = Rates.getJSONObject(i);
								String AreaCode = "";
								if (!mJSONObject.isNull("AreaCode"))
									AreaCode = mJSONObject.getString("AreaCode");
								String Fee = "";
								if (!mJSONObject.isNull("Fee"))
									Fee = mJSONObject.getString("Fee");
								String InternalFee = "";
								if (!mJSONObject.isNull("AreaName"))
									InternalFee = mJSONObject
											.getString("AreaName");
								map.put("AreaName", InternalFee);
								map.put("Fee", Fee);
								map.put("AreaCode", AreaCode);
								listItem_contact_localtmp.add(map);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listItem_rate.clear();
						listItem_rate.addAll(listItem_contact_localtmp);
						listItem_rate_Adapter.notifyDataSetChanged();
					} else {
						// The dialog shows the server's RetMessage.
						Dialog er = new MsgErrorshowDialog(
								checkrate.this, RetMessage, 1001);
						er.getWindow();
						er.show();
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Passed to the service as replyTo, so results come back to httpClientHandler_dailer.
	 */
	public final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());
	public Messenger mService_callingcard_dailer = null;
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// Registration is sent before the first request so the service already knows where
				// to reply.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
				String deviceToken = Settings.Secure.getString(checkrate.this
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				String Branchid = getString(R.string.app_name1);
				String phoneNo = prefProviderWrapper.getPreferenceStringValue(
						"PhoneNo", "");

				// "X" is passed as the country code for the first request. It is non-empty, so
				// GetFeeRate_Req does not skip it.
				GetFeeRate_Req(phoneNo, "X", deviceToken, Branchid);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected - process crashed.
			mService_callingcard_dailer = null;
		}
	};

	/**
	 * Binds through the application context, and doUnbindhttpgetService unbinds through that same
	 * context.
	 */
	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext()
				.bindService(
						new Intent(this, httpgetdataserver.class),
						mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="
				+ mhttpgetIsBound);
	}

	@Override
	public void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}

	/**
	 * Clearing mhttpgetIsBound at the end means a second call does nothing.
	 */
	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			if (mConnection_callingcard_http != null && mhttpgetIsBound) {
				getApplicationContext().unbindService(
						mConnection_callingcard_http);
			}
			mhttpgetIsBound = false;
		}
	}

	/**
	 * The request id goes in arg1 and the argument array in obj. If the activity is not bound or
	 * not yet connected, the request is dropped without notice.
	 */
	private void sendMessageToService(int where, String[] str) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null,
							MSG_SET_INT_VALUE, where, 0, str);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	public void GetFeeRate_Req(String account, String countryCode,
			String devicetoken, String clientapp) {
		// A null or empty code returns before the progress box is shown, so there is nothing to
		// dismiss.
		if (countryCode == null || countryCode.length() == 0)
			return;
		CustomProgress.show(checkrate.this, getResources().getString(
				R.string.http_req_box_wait), false, null);
		// Slots 0 to 5 hold the URL string resource, account, device id, branch string, the value
		// from Concast.GetLanAndCurrency and the country code; slots 6 to 9 stay null.
		String getarr[] = new String[10];
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = account;
		getarr[2] = devicetoken;
		getarr[3] = clientapp;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = countryCode;
		Log.d(THIS_FILE, "GetFeeRate_Req getarr:" + getarr);
		// 200013 is the fee rate request id
		sendMessageToService(200013, getarr);
	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity, and tapping either the country text or its image opens the
		// country picker.
		int id = v.getId();
		System.out.println("getid=" + id);
		switch (id) {
		case R.id.goback:
			finish();
			break;
		case R.id.producttype_img:
		case R.id.producttype_txt:
			Intent it2 = new Intent(checkrate.this, CountryCode_name.class);
			startActivityForResult(it2, REQUEST_GET_COUNTRYCODE);
			break;
		default:
			break;
		}

	}

	/**
	 * Starts as "X" to match the first request and is replaced by each code the picker returns.
	 */
	public String Country_Code = "X";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("login onActivityResult--->");
		if (requestCode == 108) {
			System.out.println("onActivityResult--->requestCode=" + requestCode
					+ ":resultCode=" + resultCode);

		}
		// The picker's result is accepted only with resultCode 100; other results leave the list
		// and code unchanged.
		if (requestCode == REQUEST_GET_COUNTRYCODE && resultCode == 100) {
			String countrycode = data.getStringExtra("countrycode");
			String countryname = data.getStringExtra("countryname");
			Log.d(THIS_FILE, "onActivityResult requestCode:" + requestCode
					+ " countrycode1:" + countrycode + " countryname:"
					+ countryname);
			String regionname = countryname;
			// Strips "---" and apostrophes from the name, so "---Cote d'Ivoire" is shown as "Cote
			// dIvoire".
			if (countryname != null) {
				regionname = countryname.replaceAll("---", "");
				regionname = regionname.replaceAll("'", "");
			}
			Country_Code = countrycode;
			AutoCompleteTextView txt = (AutoCompleteTextView) findViewById(R.id.producttype_txt);
			txt.setText(regionname);
			String deviceToken = Settings.Secure.getString(checkrate.this
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String Branchid = getString(R.string.app_name1);
			String phoneNo = prefProviderWrapper.getPreferenceStringValue(
					"PhoneNo", "");

			// Old rates are cleared before the request so the previous country's fees are not
			// shown while waiting.
			listItem_rate.clear();
			listItem_rate_Adapter.notifyDataSetChanged();

			GetFeeRate_Req(phoneNo, Country_Code, deviceToken, Branchid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created in onCreate and shared by the adapter and the reply handler; it is always changed in
	 * place, never reassigned.
	 */
	public ArrayList<HashMap<String, Object>> listItem_rate = null;
	public RateAdapter listItem_rate_Adapter = null;

	public ListView rate_listview = null;
	/**
	 * Fills each row from the outer listItem_rate, the same list given to the constructor, writing
	 * only Fee and AreaName.
	 */
	public class RateAdapter extends SimpleAdapter {

		public Context mcontext;

		public RateAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates rateitem once per recycled view and caches its two TextViews in a
			// ViewHolder stored as the view's tag, so reused rows skip findViewById.
			ViewHolder viewHolder = null;
			final HashMap<String, Object> itemmap;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.rateitem, null);
				viewHolder = new ViewHolder();
				viewHolder.areaname_txt = (TextView) convertView
						.findViewById(R.id.areaname_txt);
				viewHolder.fee_txt = (TextView) convertView
						.findViewById(R.id.fee_txt);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position >= 0 && position <= listItem_rate.size()) {
				itemmap = listItem_rate.get(position);
				String Fee = (String) itemmap.get("Fee");
				String AreaName = (String) itemmap.get("AreaName");
				viewHolder.fee_txt.setText(Fee);
				viewHolder.areaname_txt.setText(AreaName);
		
			}
			return convertView;
		}
	}

	/**
	 * Holds the two text views of one rate row between getView calls.
	 */
	public static class ViewHolder {
		public TextView areaname_txt;
		public TextView fee_txt;

		private ViewHolder() {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkrate);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		((Button) findViewById(R.id.goback)).setOnClickListener(this);
		((Button) findViewById(R.id.goback)).setVisibility(View.VISIBLE);

		findViewById(R.id.producttype_txt).setOnClickListener(this);
		findViewById(R.id.producttype_img).setOnClickListener(this);
		// Binding starts here, and the list and adapter are set up in the remaining lines of this
		// method.
		doBindhttpgetService();

		rate_listview = (ListView) findViewById(R.id.rate_listview);
		listItem_rate = new ArrayList<HashMap<String, Object>>();
		// The from/to arrays name linkphonesitem fields, but the overridden getView inflates
		// rateitem and fills rows itself.
		listItem_rate_Adapter = new RateAdapter(this, listItem_rate,
				R.layout.linkphonesitem, new String[] { "contactIcon", "name",
						"number", "operate_option" }, new int[] {
						R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.operate_option });

		rate_listview.setAdapter(listItem_rate_Adapter);

	}

	/**
	 * 
	 * capture keycode
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the key and then passes it to the default handling.
		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);
		return super.onKeyDown(keyCode, event);
	}

}
