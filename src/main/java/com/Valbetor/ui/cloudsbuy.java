/*
 * Shows a product purchase screen that talks to the bound httpgetdataserver through a pair of
 * Messengers: onCreate binds the service, and onServiceConnected registers this activity as a
 * client and requests the settlement data. The reply, handled on the main thread by
 * httpClientHandler_dailer, fills Product_Map and the product drop-down and shows the balance.
 * Picking a product fills price_Map and the price drop-down. A buy button then sends the chosen
 * product and price, and a successful reply opens supprorthttp with the returned PaymentURL. The
 * service must be bound before any Send_* call, because sendMessageToService drops messages while
 * no service Messenger is held.
 */
package com.Valbetor.ui;

import android.app.Activity;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cloudsbuy  extends Activity  implements View.OnClickListener {
	
	/**
	 * Message "what" codes shared with the service: REGISTER is sent once on connect and
	 * UNREGISTER before unbinding, each with replyTo set. SET_INT_VALUE carries every request, and
	 * SET_STRING_VALUE is the only reply code the handler acts on.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	public static int GET_HTTP_DATA_STATE;
	
	public static final String THIS_FILE = "cloudsbuy"; 
	
	/**
	 * Starts empty and is overwritten by the PhoneNo field of a settlement reply; the request
	 * methods read the phone number from preferences instead.
	 */
	public String PhoneNo = "";
	public String CountryCode="";
	public String UDID = "";
	public String AppName = "";
	
	public boolean mhttpgetIsBound = false;
	/**
	 * The Handler is built while the activity is constructed on the main thread, so every reply
	 * runs on the UI thread and can touch views directly.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	public Messenger mService_callingcard_dailer = null;
	/**
	 * Both callbacks arrive on the main thread after bindService returns, so onCreate has already
	 * finished assigning views and prefProviderWrapper when they run.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		
			public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer  = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");

			try {
					// Registration goes first so the service knows the replyTo Messenger before
					// the settlement request that follows it.
					Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					Bundle bundle = new Bundle();
					bundle.putString("ModuleName",THIS_FILE);
					msg.setData(bundle);
					mService_callingcard_dailer.send(msg);			
					// This local PhoneNo from preferences shadows the field of the same name; it
					// is the value passed on.
					String PhoneNo =	prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
					// Starts the first data load (request code 200019); its reply fills the
					// product list and the balance.
					Send_GetSettlement_Req(PhoneNo,CountryCode,UDID,AppName);
					
				} catch (RemoteException e) {
				
				}
			}

		      // Clearing the Messenger makes sendMessageToService and doUnbindhttpgetService skip
		      // sending after the service has gone.
		      public void onServiceDisconnected(ComponentName className) {
		          // This is called when the connection with the service has been
		          // unexpectedly disconnected.
		    	  mService_callingcard_dailer = null;
	      }
	    };
	

	    
		
	/**
	 * Product_Map maps a product name to a map with keys Price (JSONArray), ProductType,
	 * ProductDesc, ProductID and PrductName. price_Map maps a SalePrice string to its PriceDesc.
	 * Productlist_show backs the product drop-down and pricelist backs the price drop-down.
	 */
	public AutoCompleteTextView producttype_txt,price_txt;
	public List<String>Productlist = new ArrayList<String>();
	public List<String>Productlist_show = new ArrayList<String>();
	public List<String>pricelist = new ArrayList<String>();
	public HashMap<String,Object> price_Map = new HashMap<String,Object>();
	public HashMap<String,Object> Product_Map = new HashMap<String,Object>();
	public String show_buy_txt = "";
	/**
	 * Becomes true only after a settlement reply with RetCode "00".
	 */
	public boolean have_req_data = false;
	
	@Override
	public void onClick(View v) {
		// Both the text box and its arrow image of each drop-down open the same list, and all buy
		// buttons share the checks below.
		int getid = v.getId();
		
		System.out.println("getid="+getid);
		
		switch(getid)
		{
			case R.id.producttype_txt:
			case R.id.producttype_img:
				{
					producttype_txt.showDropDown();
					
				}
				break;
			case R.id.price_txt:
			case R.id.price_img:
				{
					price_txt.showDropDown();
					
				}
				break;
			case R.id.deduct_buy_img:
				{
					// The lookup is keyed by the text in the price box, so it succeeds only when
					// that text equals a SalePrice from the current product's list; any other text
					// returns here without sending.
					String pricedesc = (String)price_Map.get(price_txt.getText().toString());
					if(pricedesc == null || pricedesc.length() == 0)
						return ;
					
					// Keyed by product name, so the product box must hold a name from the last
					// settlement reply.
					HashMap<String,Object>map =(HashMap<String,Object>)Product_Map.get(producttype_txt.getText().toString());
					if(map==null)
						return ;
					
					Log.d(THIS_FILE, "deduct_buy_img \t\t\tproducttype_txt map:"+map);
					
					String ProductType = (String)map.get("ProductType");
					String ProductID = (String)map.get("ProductID");
					
					Log.d(THIS_FILE, "deduct_buy_img \t\t\t ProductID:"+ProductID);
					
					if(ProductID == null || ProductID.length() == 0)
						return ;
					
					// Both boxes are cleared before sending, so tapping again without reselecting
					// stops at the pricedesc check instead of sending a duplicate order.
					price_txt.getText().clear();
					producttype_txt.getText().clear();
					
					UDID      = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
					AppName   = this.getString(R.string.app_name1);
					String PhoneNo =	prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
					
					// PaymentType "1" marks this deduct purchase. The valbetor and android buttons
					// send "0".
					Send_GroupSettlement_Req(PhoneNo,ProductID,UDID,AppName,pricedesc,"1");

					// Set after the send, yet still in time: the reply is queued on this same main
					// thread and cannot be handled until onClick returns. The 200030 reply handler
					// uses this text as the payment page title.
					show_buy_txt = getResources().getString(R.string.payment_pay);
					
				}
				break;
			case R.id.valbetor_buy_img:
			case R.id.android_buy_img:
				{
					// Same checks as the deduct button; both of these buttons send PaymentType "0"
					// and use a fixed title.
					String pricedesc = (String)price_Map.get(price_txt.getText().toString());
					if(pricedesc == null || pricedesc.length() == 0)
						return ;
					
					HashMap<String,Object>map =(HashMap<String,Object>)Product_Map.get(producttype_txt.getText().toString());
					if(map==null)
						return ;
					
					Log.d(THIS_FILE, "valbetor_buy_img \t\t\tproducttype_txt map:"+map);
					
					String ProductType = (String)map.get("ProductType");
					String ProductID = (String)map.get("ProductID");
					
					Log.d(THIS_FILE, "valbetor_buy_img \t\t\t ProductID:"+ProductID);
					
					if(ProductID == null || ProductID.length() == 0)
						return ;
					
					price_txt.getText().clear();
					producttype_txt.getText().clear();
					
					UDID      = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
					AppName   = this.getString(R.string.app_name1);
					String PhoneNo =	prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
					
					Send_GroupSettlement_Req(PhoneNo,ProductID,UDID,AppName,pricedesc,"0");
				
					show_buy_txt = "VALBETOR PURCHASE";
				}
				break;
			case R.id.cardrecharge:
				{
					// Only refreshes UDID and AppName; nothing is sent for this button.
					UDID      = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
					AppName   = this.getString(R.string.app_name1);
					String PhoneNo =	prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
				}
				break;
			case R.id.goback:
				finish();
				break;
				
		    default:
				break;
		}
		
		
	}

	public PreferencesProviderWrapper prefProviderWrapper = null;
	public TextView myaccount = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes UDID and AppName until the first successful settlement reply has arrived.
		if(have_req_data == false)
		{
			UDID      = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
			AppName   = this.getString(R.string.app_name1);
			String PhoneNo =	prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters and unbinds before the activity goes away so the service stops holding this
		// activity's reply Messenger.
		doUnbindhttpgetService();
		
		super.onDestroy();
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.cloudsbuy);
        
        // The wrapper must exist before binding because onServiceConnected reads the phone number
        // through it.
        this.prefProviderWrapper = new PreferencesProviderWrapper(this);
        // ANDROID_ID from Settings.Secure serves as the device identifier sent in every request.
        UDID      = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		AppName   = this.getString(R.string.app_name1);
        Log.d(THIS_FILE,"onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo+" CountryCode:"+CountryCode);
			// Binding is asynchronous; the settlement request is sent from onServiceConnected, not
			// here.
			doBindhttpgetService();
		
        findViewById(R.id.goback).setOnClickListener(this);
        
        findViewById(R.id.valbetor_buy_img).setOnClickListener(this);
        findViewById(R.id.android_buy_img).setOnClickListener(this);
        findViewById(R.id.deduct_buy_img).setOnClickListener(this);
        myaccount = (TextView)this.findViewById(R.id.myaccount);
        String PhoneNo     = prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
		myaccount.setText(PhoneNo);
        
        findViewById(R.id.producttype_img).setOnClickListener(this);
        producttype_txt = (AutoCompleteTextView)findViewById(R.id.producttype_txt);
        producttype_txt.setOnClickListener(this);
        
        // New empty lists replace the field initialisers; the product adapter below is built over
        // Productlist_show, so items appear only once the reply handler fills that list.
        pricelist            = new ArrayList<String>();
        price_Map            = new HashMap<String,Object>();
        pricelist.clear();
        
        price_Map.clear();
        
        Productlist          = new ArrayList<String>();
        Productlist_show     = new ArrayList<String>();
        Productlist.clear();
        Productlist_show.clear();
        Product_Map.clear();
        
		ArrayAdapter<String> aAdapter =
								new ArrayAdapter<String>(cloudsbuy.this, 
								                                       R.layout.auto_product_list_item, 
								                                       Productlist_show);
		producttype_txt.setAdapter(aAdapter);
		aAdapter.notifyDataSetChanged();
		
		// Picking a product rebuilds the price list from that product's Price array, pairing each
		// SalePrice shown with its PriceDesc.
		producttype_txt.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				Log.d(THIS_FILE,"producttype_txt position:"+position+" PrductName:"+producttype_txt.getText().toString());
				
				HashMap<String,Object>map = (HashMap<String,Object>)Product_Map.get(producttype_txt.getText().toString());
				if(map==null)
					return ;
				
				Log.d(THIS_FILE,"setOnItemClickListener producttype_txt map:"+map);
				
				// The old prices are cleared first, so a product with no Price array leaves the
				// price drop-down empty after the early return below.
				pricelist.clear();
				price_Map.clear();
				
				JSONArray PriceArr = (JSONArray)map.get("Price");
				if(PriceArr == null || PriceArr.length() == 0)
					return ;
				
				// An entry missing PriceDesc or SalePrice throws and is skipped while the loop
				// goes on. If two entries share a SalePrice, the list shows it twice but the map
				// keeps the later PriceDesc.
				for(int i=0;i< PriceArr.length();i++)
				{
					try {
						JSONObject jsonPrice =PriceArr.getJSONObject(i);
						String PriceDesc = jsonPrice.getString("PriceDesc");
						String SalePrice = jsonPrice.getString("SalePrice");
						price_Map.put(SalePrice,PriceDesc);
						pricelist.add(SalePrice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Any price typed or chosen for the previous product is cleared so it cannot be
				// paired with the new product.
				price_txt.setText("");
				ArrayAdapter<String> cAdapter =
						new ArrayAdapter<String>(cloudsbuy.this, 
						                                       R.layout.auto_product_list_item, 
						                                       pricelist);
		        price_txt.setAdapter(cAdapter);
		        cAdapter.notifyDataSetChanged();
			}
		});
		
		
		findViewById(R.id.price_img).setOnClickListener(this);
	    price_txt = (AutoCompleteTextView)findViewById(R.id.price_txt);
        price_txt.setOnClickListener(this);
		
	    // Only logs the matching PriceDesc; the buy buttons look the price up again when tapped.
	    price_txt.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				Log.d(THIS_FILE,"price_txt position:"+position+" SalePrice:"+price_txt.getText().toString());
				
				String  pricedesc = (String)price_Map.get(price_txt.getText().toString());
				if(pricedesc == null)
					return ;
				
				Log.d(THIS_FILE,"setOnItemClickListener price_txt PriceDesc:"+pricedesc);
			}
		});
	    
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
     return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only when the whole string is one or more ASCII digits, so the empty string
	 * gives false.
	 */
	private boolean isDigit(String str)
	{
    	Pattern pattern = Pattern.compile("[0-9]{1,}");  
        java.util.regex.Matcher match=pattern.matcher(str);  
                if(match.matches()==false)  
        {  
            return false;  
        }  
        else  
        {  
        	return true;
        }     
	}
	
	
	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Binding through the application context means doUnbindhttpgetService must unbind through
		// that same context, which it does. BIND_AUTO_CREATE starts the service if needed, and the
		// returned flag records whether the bind request was accepted.
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}
	
	/**
	 * Sends UNREGISTER only if the connection callback has delivered a Messenger, then unbinds and
	 * clears the flag, so a second call does nothing.
	 */
	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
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
			if (mConnection_callingcard_http != null && mhttpgetIsBound)
				getApplicationContext().unbindService(
						mConnection_callingcard_http);
			mhttpgetIsBound = false;
	
		}
	}
	
	
	/**
	 * Nothing is sent while unbound or before onServiceConnected has run, and a RemoteException is
	 * ignored; either way no reply will arrive.
	 */
	private void sendMessageToService(int msgid,String[] getarr) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					// arg1 carries the request code and obj carries the argument array; replyTo
					// routes the answer back to httpClientHandler_dailer.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,msgid, 0,getarr);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	
	/**
	 * Same as sendMessageToService but can attach an extra Bundle to the message.
	 */
	private void sendMessageToService_for_ValbeTor(int msgid,String[] getarr,Bundle bundle) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService_for_ValbeTor  type:"+msgid);
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,msgid, 0,getarr);
					msg.replyTo = httpdailerMessenger;
					if(bundle != null)
						msg.setData(bundle);
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Array slots: 0 URL, 1 phone, 2 device id, 3 app name, 4 language and currency, 5 country
	 * code; the rest stay null. The reply is matched on requestid "200007".
	 */
	public void Send_CardNum_req(String PhoneNo,String CountryCode,String UDID,String AppName)
	{
		String Mess =  getResources().getString(R.string.http_req_box_wait);
		CustomProgress.show(cloudsbuy.this,Mess,false,null);	
		
		String strURL = getResources().getString(R.string.httpurl_str_othe);
		String[] getarr =new String[10];
		getarr[0] = strURL;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = CountryCode;
	
		Log.d(THIS_FILE,"MSG_VALBETOR_GetSettlement getarr:"+getarr);
		sendMessageToService(200007, getarr);
		
		
	}
	
	/**
	 * Same layout as Send_CardNum_req except slot 5 holds the stored session token; the
	 * CountryCode parameter is not placed in the array.
	 */
	public void Send_GetSettlement_Req(String PhoneNo,String CountryCode,String UDID,String AppName)
	{
		String Mess =  getResources().getString(R.string.http_req_box_wait);
		CustomProgress.show(cloudsbuy.this,Mess,false,null);	
		
		String SessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken","");
		String strURL = getResources().getString(R.string.httpurl_str_othe);
		String[] getarr =new String[10];
		getarr[0] = strURL;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = SessionToken;
	
		Log.d(THIS_FILE,"MSG_VALBETOR_GetGroupSettlement getarr:"+getarr);
		sendMessageToService(200019, getarr);
	}
	
	
	/**
	 * Slots 5 to 8 hold product id, price description, payment type ("0" or "1" from onClick) and
	 * session token. The reply, requestid "200030", carries the PaymentURL.
	 */
	public void Send_GroupSettlement_Req(String PhoneNo,String Productid,String UDID,String AppName,String Price,String PaymentType)
	{
		String Mess =  getResources().getString(R.string.http_req_box_wait);
		CustomProgress.show(cloudsbuy.this,Mess,false,null);	
		
		String SessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken","");
		String strURL = getResources().getString(R.string.httpurl_str_othe);
		String[] getarr =new String[10];
		getarr[0] = strURL;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = Productid;
		getarr[6] = Price;
		getarr[7] = PaymentType;
		getarr[8] = SessionToken;
	
		Log.d(THIS_FILE,"MSG_VALBETOR_GroupSettlement_Req getarr:"+getarr);
		sendMessageToService(200030, getarr);
	}

	/**
	 * Slot 5 is the country code and slot 6 the FaceAccount; the reply is matched on requestid
	 * "200009".
	 */
	public void Send_Transferreq(String PhoneNo,String CountryCode,String UDID,String AppName,String FaceAccount)
	{
		String Mess =  getResources().getString(R.string.http_req_box_wait);
		CustomProgress.show(cloudsbuy.this,Mess,false,null);	
		
		String strURL = getResources().getString(R.string.httpurl_str_othe);
		String[] getarr =new String[10];
		getarr[0] = strURL;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = CountryCode;
		getarr[6] = FaceAccount;
	
		Log.d(THIS_FILE,"MSG_VALBETOR_Transfer_Req getarr:"+getarr);
		sendMessageToService(200009, getarr);
	}

	
	/**
	 * Handles only SET_STRING_VALUE replies and dispatches on the Bundle's requestid; each branch
	 * parses the JSON text in "str1".
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
				case MSG_SET_STRING_VALUE:
				{
					if(true)
					{
						// Builds one log line from every field the reply Bundle may carry; fields
						// that are missing appear as "null".
						String getstr = "";
						getstr = "testhttp getresult result    Balance $"+msg.getData().getString("balance")+
									  "  Charge $"+msg.getData().getString("charge")+
									  "  requestid-"+msg.getData().getString("requestid")+
									  "  Min.Rate-"+msg.getData().getString("rate")+
									  "  AreaName-"+msg.getData().getString("areacode")+
									  "  MaxTalkTime-"+msg.getData().getString("min")+
									  "  ErrorCode-"+msg.getData().getString("errorcode")+
									  "  NewAccount-"+msg.getData().getString("newAccount");
						
						Log.d(THIS_FILE, getstr);
					}
					
					Log.d(THIS_FILE,"handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
		
					// The progress box opened by every Send_* call is closed before the reply is
					// parsed, so it closes whether the reply is accepted or rejected.
					CustomProgress.dimiss();
					
					if(msg.getData().getString("requestid").equals("200019"))
					{
						String str= msg.getData().getString("str1");
						Log.d(THIS_FILE,">MSG_VALBETOR_GetGroupSettlement str:"+str);						
						String Balance   = "0";
						// These defaults stand when the JSON fails to parse or lacks a field;
						// RetCode "-1" then leads to the error dialog with "Failed".
						String RetCode  = "-1";
						String RetMessage = "Failed";
					
						try {
							JSONObject js = new JSONObject(str);
							if(js.isNull("Balance") == false)
								Balance = js.getString("Balance");
						
							if(js.isNull("RetCode") == false)
								RetCode = js.getString("RetCode");
						
							
							
							if(js.isNull("RetMessage") == false)
								RetMessage = js.getString("RetMessage");
						
							
							if(js.isNull("PhoneNo") == false)
								PhoneNo = js.getString("PhoneNo");
							
							
							
							// The product lists are rebuilt only when the reply has a Product
							// array; without one the earlier lists stay as they are.
							if(js.isNull("Product") == false)
							{
								JSONArray PhoneNoArr = null;
								Productlist.clear();
								Productlist_show.clear();
								Product_Map.clear();
								
								PhoneNoArr = js.getJSONArray("Product");
								
								// A product missing a field keeps "" for it, or null for Price; a
								// product missing its ProductID is later refused by the buy
								// buttons.
								for(int i=0;i< PhoneNoArr.length();i++)
								{
									 HashMap<String,Object>map = new HashMap<String,Object>();;
									 JSONArray PriceArr = null;
									 JSONObject iWant = PhoneNoArr.getJSONObject(i);
									 
									 if(iWant.isNull("Price") == false)
									 {
										  PriceArr = iWant.getJSONArray("Price");
										  
									 
									 }
										 
									 
									 String ProductType = "";
									 if(iWant.isNull("ProductType") == false)
									 {
										  ProductType = iWant.getString("ProductType");
									 }
									
									 
									 String ProductDesc = "";
									 if(iWant.isNull("ProductDesc") == false)
									 {
										 ProductDesc = iWant.getString("ProductDesc");
									 }
										 
									 
									 String ProductID = "";
									 if(iWant.isNull("ProductID") == false)
									 {
										 ProductID = iWant.getString("ProductID");
									 }
									
									 
									 String PrductName = "";
									 if(iWant.isNull("PrductName") == false)
									 {
										 PrductName = iWant.getString("PrductName");
									 }
										 
									
									map.put("Price", PriceArr);
									map.put("ProductType", ProductType);
									map.put("ProductDesc", ProductDesc);
									map.put("ProductID", ProductID);
									map.put("PrductName", PrductName);
									// Products are keyed by name, so with two products of the same
									// name the list shows both but the map keeps only the later
									// one.
									Product_Map.put(PrductName, map);
									Productlist.add(PrductName);
								}
								
								Productlist_show.addAll(Productlist);
								
								// A new adapter is attached because the list contents were
								// replaced after the drop-down was first built.
								ArrayAdapter<String> aAdapter =
										new ArrayAdapter<String>(cloudsbuy.this, 
										                                       R.layout.auto_product_list_item, 
										                                       Productlist_show);
								producttype_txt.setAdapter(aAdapter);
								aAdapter.notifyDataSetChanged();

							}
							 
								
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						
						
				 		// Only "00" (case ignored) counts as success: the balance is shown and
				 		// have_req_data stops the refresh in onResume. Any other code shows
				 		// RetMessage in a dialog.
				 		if(RetCode!= null && RetCode.equalsIgnoreCase("00"))
				 		{
				 			TextView mybalance = (TextView)findViewById(R.id.mybalance);
				 			mybalance.setText(Balance);
				 			
				 			have_req_data = true;
				 		}
				 		else
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 			
					}
					else if(msg.getData().getString("requestid").equals("200007"))	
					{
						// Reply to Send_CardNum_req; RetMessage is shown in the same dialog
						// whatever RetCode says.
						String str= msg.getData().getString("str1");
						Log.d(THIS_FILE,">MSG_VALBETOR_CardNum_req str:"+str);
						String RetCode  = "-1";
						
						String RetMessage = "Failed";
						try {
							JSONObject js = new JSONObject(str);
							if(js.isNull("RetCode") == false)
								RetCode = js.getString("RetCode");
						
							if(js.isNull("RetMessage") == false)
								RetMessage = js.getString("RetMessage");
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				 		if(RetCode!= null && RetCode.equalsIgnoreCase("00"))
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 		else
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 		
					}
					else if(msg.getData().getString("requestid").equals("200009"))
					{
						// Reply to Send_Transferreq, handled like the 200007 reply.
						String str= msg.getData().getString("str1");
						Log.d(THIS_FILE,">MSG_VALBETOR_Transfer_Req str:"+str);
						String RetCode  = "-1";
						
						String RetMessage = "Failed";
						try {
							JSONObject js = new JSONObject(str);
							if(js.isNull("RetCode") == false)
								RetCode = js.getString("RetCode");
						
							if(js.isNull("RetMessage") == false)
								RetMessage = js.getString("RetMessage");
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				 		if(RetCode!= null && RetCode.equalsIgnoreCase("00"))
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 		else
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 		
					}
					else if(msg.getData().getString("requestid").equals("200030"))
					{
						// Reply to a buy request. On "00" the payment page opens with the title
						// set in onClick and the returned PaymentURL, which stays "" if the reply
						// had none.
						String str= msg.getData().getString("str1");
						Log.d(THIS_FILE,">MSG_VALBETOR_GroupSettlement_Req str:"+str);
						String RetCode  = "-1";
						String PaymentURL = "";
						String RetMessage = "Failed";
						try {
							JSONObject js = new JSONObject(str);
							if(js.isNull("RetCode") == false)
								RetCode = js.getString("RetCode");
						
							if(js.isNull("RetMessage") == false)
								RetMessage = js.getString("RetMessage");
							
							if(js.isNull("PaymentURL") == false)
								PaymentURL = js.getString("PaymentURL");
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				 		if(RetCode!= null && RetCode.equalsIgnoreCase("00"))
				 		{
				 			Intent intent = new Intent(cloudsbuy.this,supprorthttp.class);
				 			intent.putExtra("title", show_buy_txt);
				 			intent.putExtra("url", PaymentURL);
				 			startActivity(intent);
				 		}
				 		else
				 		{
				 			MsgErrorshowDialog dlg = new MsgErrorshowDialog(cloudsbuy.this,RetMessage,1001);
				 			dlg.getWindow();
				 			
				 			dlg.show();
				 		}
				 		
					}

					
				}
				break;
				// Any other message code goes to the default Handler behaviour.
				default:
					super.handleMessage(msg);
			}
		}
	};
	
}
