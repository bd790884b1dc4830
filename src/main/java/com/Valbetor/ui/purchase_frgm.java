/*
 * Lets the user pick a product and a price from server-supplied lists, then sends a purchase
 * request carrying an account number and a password typed twice, talking to httpgetdataserver over
 * Messenger IPC. onCreate binds the service, and onServiceConnected registers this fragment's
 * reply Messenger and at once requests the product catalogue (request 200023). The catalogue reply
 * fills Product_Map and the product drop-down. Picking a product fills price_Map and the price
 * drop-down from that product's Price array. Either buy button checks the inputs and sends request
 * 200024; its reply either opens supprorthttp on the returned payment URL or shows an error
 * dialog. The reply handler sets the adapter on producttype_txt, so it relies on onActivityCreated
 * having looked up the views first.
 */
package com.Valbetor.ui;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for both buy buttons, the two drop-down arrow images and the two
 * text fields, dispatched by view id in onClick.
 */
public class purchase_frgm extends Fragment implements View.OnClickListener {
	public static final String THIS_FILE = "purchase_frgm";
	public static int GET_HTTP_DATA_STATE;
	/**
	 * Account number and the password typed twice; a purchase is sent only when the account is
	 * non-empty and both password fields are equal and non-empty.
	 */
	public TextView myaccount, loginpassword, loginpasswordangin;
	/**
	 * Title passed to supprorthttp when a settlement reply succeeds; it is set by the buy button
	 * that sent the request, so a reply uses the title of the most recent click.
	 */
	public String show_buy_txt = "";
	/**
	 * Message codes shared with the service: 1 and 2 register and unregister the reply Messenger,
	 * 3 carries a request (arg1 is the request id, obj the argument array), and 4 is the reply
	 * code handled by httpClientHandler_dailer.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	public AutoCompleteTextView producttype_txt, price_txt;
	/**
	 * Productlist holds product names in server order, and Productlist_show is the list behind the
	 * product drop-down; the catalogue reply rebuilds both together.
	 */
	public List<String> Productlist = new ArrayList<String>();
	public List<String> Productlist_show = new ArrayList<String>();
	/**
	 * Sale prices of the currently picked product, backing the price drop-down.
	 */
	public List<String> pricelist = new ArrayList<String>();
	/**
	 * Maps a SalePrice string to its PriceDesc; a repeated SalePrice keeps only the last
	 * description, while pricelist still gets both entries.
	 */
	public HashMap<String, Object> price_Map = new HashMap<String, Object>();
	/**
	 * Maps PrductName to a map with keys Price (a JSONArray or null), ProductType, ProductDesc,
	 * ProductID and PrductName; products sharing a name overwrite each other here, although
	 * Productlist keeps both.
	 */
	public HashMap<String, Object> Product_Map = new HashMap<String, Object>();
	public PreferencesProviderWrapper prefProviderWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.purchase_frgm, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity rather than the fragment's own view, so these
		// ids must be unique in the activity's whole view hierarchy.
		myaccount = (TextView) getActivity().findViewById(R.id.myaccount);
		loginpassword = (TextView) getActivity()
				.findViewById(R.id.loginpassword);
		loginpasswordangin = (TextView) getActivity().findViewById(
				R.id.loginpasswordangin);
		getActivity().findViewById(R.id.valbetor_buy_img)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.deduct_buy_img)
				.setOnClickListener(this);
		// Product
		getActivity().findViewById(R.id.producttype_img)
				.setOnClickListener(this);
		producttype_txt = (AutoCompleteTextView) getActivity().findViewById(
				R.id.producttype_txt);
		producttype_txt.setOnClickListener(this);
		// New empty lists and maps on each activity creation, so the drop-downs stay empty until
		// the catalogue reply arrives.
		pricelist = new ArrayList<String>();
		price_Map = new HashMap<String, Object>();
		pricelist.clear();
		price_Map.clear();
		Productlist = new ArrayList<String>();
		Productlist_show = new ArrayList<String>();
		Productlist.clear();
		Productlist_show.clear();
		Product_Map.clear();
		// This adapter wraps Productlist_show directly; the catalogue reply later installs a new
		// adapter over the same list.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.auto_product_list_item, Productlist_show);
		producttype_txt.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		producttype_txt
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.d(THIS_FILE, "producttype_txt position:" + position
								+ " PrductName:"
								+ producttype_txt.getText().toString());
						// Looks up the product by the text the field now holds, which is the
						// chosen name; with duplicate names the product stored last wins.
						HashMap<String, Object> map = (HashMap<String, Object>) Product_Map
								.get(producttype_txt.getText().toString());
						if (map == null)
							return;
						Log.d(THIS_FILE, "setOnItemClickListener producttype_txt map:"
								+ map);
						// Rebuilds the prices for the chosen product; for example Price
						// [{PriceDesc:"Ten", SalePrice:"10"}] yields price_Map {"10":"Ten"} and
						// pricelist ["10"].
						pricelist.clear();
						price_Map.clear();
						JSONArray jsonArray = (JSONArray) map.get("Price");
						// With no Price array, or an empty one, the old prices are cleared but
						// price_txt keeps its text and its adapter.
						if (jsonArray != null && jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// A malformed entry is logged and skipped, so the remaining
								// entries still load.
								try {
									JSONObject jsonobj = jsonArray
											.getJSONObject(i);
									String pricedesc = jsonobj
											.getString("PriceDesc");
									String Saleprice = jsonobj
											.getString("SalePrice");
									price_Map.put(Saleprice, pricedesc);
									pricelist.add(Saleprice);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Clears any price chosen for the previous product before the new list
							// is shown.
							price_txt.setText("");
							final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									getActivity(),
									R.layout.auto_product_list_item, pricelist);
							price_txt.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				});

		// Price
		getActivity().findViewById(R.id.price_img).setOnClickListener(this);
		// price_txt is assigned after the product listener above is created; that listener reads
		// it only when a product is picked, by which time this line has run.
		price_txt = (AutoCompleteTextView) getActivity().findViewById(
				R.id.price_txt);
		price_txt.setOnClickListener(this);
		price_txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(THIS_FILE, "price_txt position:" + position
						+ " SalePrice:" + price_txt.getText().toString());
				// Only checks that the chosen price is in price_Map and logs its description;
				// onClick looks the value up again when buying.
				String PriceDesc = (String) price_Map.get(price_txt.getText()
						.toString());
				if (PriceDesc == null)
					return;
				Log.d(THIS_FILE, "setOnItemClickListener price_txt PriceDesc:"
						+ PriceDesc);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding starts here so the catalogue request goes out as soon as the service connects;
		// onServiceConnected uses prefProviderWrapper, which is safe because the connection
		// callback arrives later on the main thread.
		doBindhttpgetService();
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and unbinds, pairing with the bind made in onCreate.
		doUnbindhttpgetService();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * True only when bindService accepted the request; it guards both unbinding and sending.
	 */
	public boolean mhttpgetIsBound = false;

	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Bound through the application context, and doUnbindhttpgetService unbinds through that
		// same context.
		mhttpgetIsBound = getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="
				+ mhttpgetIsBound);
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					// Tells the service to drop this fragment's reply Messenger, identified by
					// replyTo; a RemoteException means the service is already gone, so it is
					// ignored.
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
			// Detach our existing connection.
			if (mConnection_callingcard_http != null) {
				if (mhttpgetIsBound)
					getActivity()
							.getApplicationContext()
							.unbindService(mConnection_callingcard_http);
			}
			// Reset so a second call does nothing.
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Sends a request only while bound and connected; otherwise it is dropped without notice.
	 */
	private void sendMessageToService(int stateid, String[] str) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class");
					// arg1 carries the request id, for example 200023 for the catalogue, arg2 is
					// 0, and obj is the argument array.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
							stateid, 0, str);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/* httphandler */
	public final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());

	/**
	 * Replies arrive on the looper of the thread that constructed the fragment; they are told
	 * apart by the requestid string in the data bundle, and the JSON body is in str1.
	 */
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
				// Any string reply dismisses the progress dialog, whichever request it answers.
				CustomProgress.dimiss();
				// The bundle must carry requestid; if it is missing, this comparison throws.
				if (((String) msg.getData().getString("requestid"))
						.equals("200024")) {// MSG_VALBETOR_Settlement_Req
					String str = (String) msg.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_NewGroupSettlement str:"
							+ str);
					// These defaults stand when a field is missing or the body fails to parse, so
					// such a reply shows the Failed dialog.
					String RetCode = "-1", RetMessage = "Failed", paymenturl = "";
					try {
						JSONObject jsonarraybase = new JSONObject(str);
						if (!jsonarraybase.isNull("RetCode"))
							RetCode = jsonarraybase.getString("RetCode");
						if (!jsonarraybase.isNull("RetMessage"))
							RetMessage = jsonarraybase.getString("RetMessage");
						if (!jsonarraybase.isNull("PaymentURL"))
							paymenturl = jsonarraybase.getString("PaymentURL");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// RetCode "00", compared ignoring case, means success.
					if (RetCode != null && RetCode.equalsIgnoreCase("00")) {
						prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "1");
						// Opens the payment URL from the reply in supprorthttp, titled with
						// show_buy_txt from the button that sent the request.
						Intent intent = new Intent(getActivity(),
								supprorthttp.class);
						intent.putExtra("title", show_buy_txt);
						intent.putExtra("url", paymenturl);
						startActivity(intent);
					} else {
						Dialog dialog = new MsgErrorshowDialog(getActivity(),
								RetMessage, 1001);
						dialog.getWindow();
						dialog.show();
					}
					return;
				} else if (((String) msg.getData().getString("requestid"))
						.equals("200023")) {// MSG_VALBETOR_GetNewGroupSettlement
					String str = (String) msg.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetNewGroupSettlement str:"
							+ str);
					String RetCode = "-1", RetMessage = "Failed", Balance = "0";
					try {
						JSONObject jsonarraybase = new JSONObject(str);
						if (!jsonarraybase.isNull("Balance"))
							Balance = jsonarraybase.getString("Balance");
						if (!jsonarraybase.isNull("RetCode"))
							RetCode = jsonarraybase.getString("RetCode");
						if (!jsonarraybase.isNull("RetMessage"))
							RetMessage = jsonarraybase.getString("RetMessage");
						// The product lists are replaced only when a Product array is present;
						// otherwise the previous catalogue stays.
						if (!jsonarraybase.isNull("Product")) {
							Productlist.clear();
							Productlist_show.clear();
							Product_Map.clear();
							JSONArray array = jsonarraybase
									.getJSONArray("Product");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = (JSONObject) array
										.getJSONObject(i);
								JSONArray price = null;
								String ProductType = "", ProductDesc = "", ProductID = "", PrductName = "";
								// Each missing field becomes an empty string, and a missing Price
								// stays null, which the product listener treats as having no
								// prices.
								if (!jsonObject2.isNull("Price")) {
									price = jsonObject2.getJSONArray("Price");
								}
								if (!jsonObject2.isNull("ProductType")) {
									ProductType = jsonObject2
											.getString("ProductType");
								}
								if (!jsonObject2.isNull("ProductDesc")) {
									ProductDesc = jsonObject2
											.getString("ProductDesc");
								}
								if (!jsonObject2.isNull("ProductID")) {
									ProductID = jsonObject2
											.getString("ProductID");
								}
								if (!jsonObject2.isNull("PrductName")) {
									PrductName = jsonObject2
											.getString("PrductName");
								}

								map.put("Price", price);
								map.put("ProductType", ProductType);
								map.put("ProductDesc", ProductDesc);
								map.put("ProductID", ProductID);
								map.put("PrductName", PrductName);
								Product_Map.put(PrductName, map);
								Productlist.add(PrductName);
							}
							Log.d(THIS_FILE,
									"MSG_VALBETOR_GetNewGroupSettlement Productlist:"
											+ Productlist);
							// Names are copied after the loop, so the drop-down shows them in
							// server order; if parsing throws midway, Product_Map keeps the
							// products read so far but Productlist_show stays cleared.
							Productlist_show.addAll(Productlist);
							final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									getActivity(),
									R.layout.auto_product_list_item,
									Productlist_show);
							producttype_txt.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The error dialog comes after the lists are loaded, so a non-success RetCode
					// sent along with a Product array still fills the drop-down.
					if (RetCode == null || !RetCode.equalsIgnoreCase("00")) {
						Dialog dialog = new MsgErrorshowDialog(getActivity(),
								RetMessage, 1001);
						dialog.getWindow();
						dialog.show();
					}
				} else if (((String) msg.getData().getString("requestid"))
						.equals("200021")) {// MSG_VALBETOR_GetRss
					String str = (String) msg.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetRss str:" + str);
					String RetCode = "-1", RetMessage = "Failed";
					try {
						JSONObject jsonarraybase = new JSONObject(str);
						if (!jsonarraybase.isNull("RetCode"))
							RetCode = jsonarraybase.getString("RetCode");
						if (!jsonarraybase.isNull("RetMessage"))
							RetMessage = jsonarraybase.getString("RetMessage");
						if (!jsonarraybase.isNull("RSSList")) {
							jsonarraybase.getJSONArray("RSSList");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (RetCode == null || !RetCode.equalsIgnoreCase("00")) {
						Dialog dialog = new MsgErrorshowDialog(getActivity(),
								RetMessage, 1001);
						dialog.getWindow();
						dialog.show();
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Non-null only while connected; onServiceDisconnected clears it, so sendMessageToService
	 * stops sending.
	 */
	public Messenger mService_callingcard_dailer = null;
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// Registration goes first so the service knows where to send the reply to the
				// catalogue request made just after; the bundle names the module purchase_frgm.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle bundle = new Bundle();
				bundle.putString("ModuleName", "purchase_frgm");
				msg.setData(bundle);
				mService_callingcard_dailer.send(msg);
				String android_id = Settings.Secure.getString(getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				String appname = getString(R.string.app_name1);
				String phone_temp = prefProviderWrapper
						.getPreferenceStringValue("PhoneNo", "");
				GetNewGroupSettlement(phone_temp, android_id, appname);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it; we can count on soon being disconnected
				// (and then reconnected if it can be restarted) so there is no
				// need to do anything here.
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;
		}
	};

	/**
	 * Shows the progress box, which any reply dismisses, then sends request 200023 with a ten-slot
	 * array where only slots 0 to 4 are filled and the rest stay null.
	 */
	public void GetNewGroupSettlement(String strMobileNo, String strDeviceID,
			String strAppName) {
		CustomProgress.show(getActivity(), getResources().getString(
				R.string.http_req_box_wait), false, null);
		String str[] = new String[10];
		str[0] = getResources().getString(R.string.httpurl_str_othe);
		str[1] = strMobileNo;
		str[2] = strDeviceID;
		str[3] = strAppName;
		str[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "GetNewGroupSettlement getarr:" + str);
		sendMessageToService(200023, str);
	}

	/**
	 * Fills slots 0 to 4 as GetNewGroupSettlement does, adds product id, amount, payment type,
	 * account and PIN in slots 5 to 9, then sends request 200024.
	 */
	public void Send_NewGroupSettlement(String strMobileNo, String strProductID,
			String strDeviceID, String strAppName, String strAmt,
			String strPaymentType, String strAccountNo, String strChangePIN) {
		CustomProgress.show(getActivity(), getResources().getString(
				R.string.http_req_box_wait), false, null);
		String str[] = new String[10];
		str[0] = getResources().getString(R.string.httpurl_str_othe);
		str[1] = strMobileNo;
		str[2] = strDeviceID;
		str[3] = strAppName;
		str[4] = Concast.GetLanAndCurrency();
		str[5] = strProductID;
		str[6] = strAmt;
		str[7] = strPaymentType;
		str[8] = strAccountNo;
		str[9] = strChangePIN;
		Log.d(THIS_FILE, "MSG_VALBETOR_Settlement_Req getarr:" + str);
		sendMessageToService(200024, str);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		System.out.println("getid=" + id);
		switch (id) {
		// Both buy buttons run the same checks and differ only in payment type, "0" here and "1"
		// for deduct_buy_img, and in the title stored in show_buy_txt.
		case R.id.valbetor_buy_img:
			if (myaccount.getText().length() <= 0) {
				String error_msg = getActivity().getResources().getString(
						R.string.purchase_accounterr);
				Dialog dialog = new MsgErrorshowDialog(getActivity(),
						error_msg, 1001);
				dialog.getWindow();
				dialog.show();
				break;
			}

			// For example, password "ab" with confirmation "ab" passes, while "ab" with "aB", or
			// an empty password, shows the password error.
			if (loginpassword.getText().length() <= 0
					|| !loginpassword.getText().toString()
							.equals(loginpasswordangin.getText().toString())) {
				String error_msg = getActivity().getResources().getString(
						R.string.purchase_pwderr);
				Dialog dialog = new MsgErrorshowDialog(getActivity(),
						error_msg, 1001);
				dialog.getWindow();
				dialog.show();
				break;
			}
			// price is the PriceDesc mapped from the SalePrice text, and it is sent as the amount;
			// a typed price not in the list stops here with no message.
			String price = (String) price_Map.get(price_txt.getText()
					.toString());
			if (price == null || price.length() == 0)
				break;
			HashMap<String, Object> map = (HashMap<String, Object>) Product_Map
					.get(producttype_txt.getText().toString());
			// return and break both end onClick here, so a product name not in the catalogue also
			// stops without a message.
			if (map == null)
				return;
			Log.d(THIS_FILE, "valbetor_buy_img \t\t\tproducttype_txt map:" + map);
			
			String ProductType = (String) map.get("ProductType");
			String ProductID = (String) map.get("ProductID");
			Log.d(THIS_FILE, "valbetor_buy_img \t\t\t ProductID:" + ProductID);
			if (ProductID == null || ProductID.length() == 0)
				break;
			// Product and price fields are cleared first because their values are already held in
			// price and ProductID; account and password are read in the call below and cleared
			// only after it.
			price_txt.getText().clear();
			producttype_txt.getText().clear();
			String android_id = Settings.Secure.getString(getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String appname = getString(R.string.app_name1);

			String phone_temp = prefProviderWrapper.getPreferenceStringValue(
					"PhoneNo", "");
			Send_NewGroupSettlement(phone_temp, ProductID, android_id, appname,
					price, "0", myaccount.getText().toString(), loginpassword
							.getText().toString());
			// Set after sending; the reply arrives later through the handler, so the title is in
			// place when it is read.
			show_buy_txt = "VALBETOR PURCHASE";
			myaccount.setText("");
			loginpassword.setText("");
			loginpasswordangin.setText("");
			break;
		// Same flow as valbetor_buy_img, with payment type "1" and the payment_pay string as page
		// title, set here before sending.
		case R.id.deduct_buy_img:
			if (myaccount.getText().length() <= 0) {
				String error_msg = getActivity().getResources().getString(
						R.string.purchase_accounterr);
				Dialog dialog = new MsgErrorshowDialog(getActivity(),
						error_msg, 1001);
				dialog.getWindow();
				dialog.show();
				break;
			}

			if (loginpassword.getText().length() <= 0
					|| !loginpassword.getText().toString()
							.equals(loginpasswordangin.getText().toString())) {
				String error_msg = getActivity().getResources().getString(
						R.string.purchase_pwderr);
				Dialog dialog = new MsgErrorshowDialog(getActivity(),
						error_msg, 1001);
				dialog.getWindow();
				dialog.show();
				break;
			}
			String price1 = (String) price_Map.get(price_txt.getText()
					.toString());
			if (price1 == null || price1.length() == 0)
				break;
			HashMap<String, Object> map1 = (HashMap<String, Object>) Product_Map
					.get(producttype_txt.getText().toString());
			if (map1 == null)
				return;
			Log.d(THIS_FILE, "deduct_buy_img \t\t\tproducttype_txt map:" + map1);
			
			String ProductType1 = (String) map1.get("ProductType");
			String ProductID1 = (String) map1.get("ProductID");
			Log.d(THIS_FILE, "deduct_buy_img \t\t\t ProductID:" + ProductID1);
			if (ProductID1 == null || ProductID1.length() == 0)
				break;
			price_txt.getText().clear();
			producttype_txt.getText().clear();
			String android_id1 = Settings.Secure.getString(getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String appname1 = getString(R.string.app_name1);

			String phone_temp1 = prefProviderWrapper.getPreferenceStringValue(
					"PhoneNo", "");
			show_buy_txt = getResources()
					.getString(R.string.payment_pay);
			Send_NewGroupSettlement(phone_temp1, ProductID1, android_id1,
					appname1, price1, "1", myaccount.getText().toString(),
					loginpassword.getText().toString());
			myaccount.setText("");
			loginpassword.setText("");
			loginpasswordangin.setText("");
			break;
		// Tapping the field or its arrow image opens the full list without any typing.
		case R.id.producttype_txt:
		case R.id.producttype_img:
			producttype_txt.showDropDown();
			break;
		case R.id.price_txt:
		case R.id.price_img:
			price_txt.showDropDown();
			break;
		}
	}

}
