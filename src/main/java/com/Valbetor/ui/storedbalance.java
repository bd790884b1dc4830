/*
 * Runs an account screen that shows the stored balance and lets the user buy a product at a chosen
 * price, redeem a card number, or transfer an amount to another phone number. Every server call
 * goes through a bound Messenger service. The Send_* methods fill a String array and post it with
 * a numeric request type, and httpClientHandler_dailer matches each reply on its "requestid"
 * string. The settlement reply fills Product_Map and the product dropdown; picking a product fills
 * price_Map and the price dropdown; the buy buttons then read both maps through the fields'
 * current text. One buy path runs Google Play billing through GoogleBillingUtil, and its listener
 * reports a completed purchase back to the server. Requests made before the service connects are
 * dropped, so the first balance load is retried from onServiceConnected.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.Valbetor.R;
import com.Valbetor.billing.GoogleBillingUtil;
import com.Valbetor.billing.MainActivity;
import com.Valbetor.billing.OnGoogleBillingListener;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick serves every button registered in
 * onCreate, plus both dropdown fields and their icons.
 */
public class storedbalance extends Activity implements View.OnClickListener{
    /**
     * The "what" codes shared with the bound service: 1 and 2 register and unregister this
     * screen's reply Messenger, 3 carries a request, and 4 is the only reply code the handler acts
     * on.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public final static int MSG_SET_INT_VALUE = 3;
	public final static int MSG_SET_STRING_VALUE = 4;
	
	/**
	 * Used as the log tag and also sent as "ModuleName" when this screen registers with the
	 * service.
	 */
	public static final String THIS_FILE = "storedbalance_ui";
   public EditText cardnumber;
	public EditText receivenumber;
	public EditText transferamount;
	public TextView myaccount;
	public EditText comments;
	public int requestCode1 = 2001;
	/**
	 * Time in milliseconds of the last back press that showed the toast. Starting at 0 makes the
	 * first press always exceed the 2000 ms window.
	 */
	public long frist_press = 0;  
	/**
	 * Becomes true only after a settlement-info reply (200006) with RetCode "00". While it is
	 * false, both onResume and onServiceConnected request that data again.
	 */
	public boolean have_req_data = false;
	
	/**
	 * Overwritten by the "PhoneNo" field of the 200006 reply. The requests themselves read the
	 * phone number from preferences instead.
	 */
	public String PhoneNo = "";
	public String CountryCode = "";
	public String UDID = "";
	public String AppName = "";
	public PreferencesProviderWrapper prefProviderWrapper;	
	public Handler mHandler = new Handler();
	public long g_remain_time = 60L;
	
	public GoogleBillingUtil googleBillingUtil;
	public AutoCompleteTextView producttype_txt;
	public LinearLayout ly_enter_countrycode;
	public AutoCompleteTextView countrycode_txt;
	public AutoCompleteTextView price_txt;
	/**
	 * Set in the valbetor purchase path to the price value looked up from price_Map, and read
	 * later by onPurchaseSuccess when it reports the purchase.
	 */
	public String PriceDesc;
	/**
	 * Title for the payment page opened on a successful 200008 reply. Only the deduct path sets it
	 * before sending, so the android path reuses whatever value was last stored.
	 */
	public String show_buy_txt = "";
	/**
	 * Phone number captured when a billing purchase starts, because the purchase callback runs
	 * later and reads it from here.
	 */
	public String PhoneNo1;
	/**
	 * Product names in server order. Productlist_show is a copy that backs the product dropdown
	 * adapter.
	 */
	public List<String> Productlist = new ArrayList<String>();
	public List<String> Productlist_show = new ArrayList<String>();
	/**
	 * Calling code picked in CountryCode_name. It is prefixed to the receiver number for transfers
	 * and cleared after a transfer is sent.
	 */
	public String g_country = "";
	public List<String> pricelist = new ArrayList<String>();
	/**
	 * Keyed by the string the price dropdown shows (each entry's JSON "SalePrice"), with the
	 * entry's JSON "PriceDesc" as its value. It is rebuilt whenever a product is picked.
	 */
	public HashMap<String, Object> price_Map = new HashMap<String, Object>();
	/**
	 * Maps a product name to a HashMap holding Price (a JSONArray or null), ProductType,
	 * ProductDesc, ProductID and PrductName. If two products share a name, the later one replaces
	 * the earlier in this map, while Productlist still lists the name twice.
	 */
	public HashMap<String,Object> Product_Map = new HashMap<String,Object>();
	/**
	 * Only the valbetor path writes this field; the other buy paths use locals of the same name.
	 * onPurchaseSuccess reads it after billing completes.
	 */
	public String ProductID ;
	/**
	 * Request code for the country picker. onActivityResult handles it only when the result code
	 * is 100.
	 */
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	public static  int GET_HTTP_DATA_STATE = 0;	
	/**
	 * Holds what bindService returned. It gates every send and the unbind.
	 */
	public boolean mhttpgetIsBound = false;
    /**
     * Set as replyTo on every outgoing message, so service replies arrive in
     * httpClientHandler_dailer. Its Handler is created while the activity is constructed, so it
     * runs on the main thread.
     */
    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {// press back twice within 2s to close the SIP stack
			 // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500 ms
			 // gives a difference of 1500, which is not over 2000, so the close broadcast is sent.
			 if ((System.currentTimeMillis() - frist_press) > 2000) {  
	                frist_press = System.currentTimeMillis();  
	                Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
	                return true;
			 }else{
					Intent intent = new Intent("com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
					sendBroadcast(intent);
					return true;
			 }
	            
		}
        return super.onKeyDown(keyCode, event);
    }	
	@Override
	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid=" + getid);
		switch (getid) {
		// Opens the side menu dialog with a left slide animation; a touch outside closes it.
		case R.id.sidemanuel:{
			Dialog quit = new sidemanuelbox(storedbalance.this, "", 1001);
			Window window5 = quit.getWindow();
			window5.setWindowAnimations(R.style.leftshow);
			quit.setCanceledOnTouchOutside(true);
			quit.show();
		}
			break;
		case R.id.help:{
			// The help page URL comes from the "SettlmentHelp" preference, which defaults to an
			// empty string.
			String SettlmentHelp = prefProviderWrapper.getPreferenceStringValue("SettlmentHelp", "");
			Intent intent = new Intent(storedbalance.this, supprorthttp.class);
			intent.putExtra("title",getResources().getString(R.string.help));
			intent.putExtra("url",SettlmentHelp);
			startActivity(intent);
		}
			break;	
		// Only builds and shows a confirmation. The transfer itself is sent from
		// ConfirmTransferDialog's OK button, which re-reads the fields.
		case R.id.moneyout:{
			String confirm_msg;
			confirm_msg = getString(R.string.transfertoconfirm).replace("xxx", transferamount.getText().toString());
			
			String receivenumber_str = receivenumber.getText().toString();
			// Strips leading zeros. Then, if the number starts with the chosen country code, it
			// removes that code and writes the shortened number back into the field, so the code
			// is not doubled when the OK button prefixes it again.
			receivenumber_str = receivenumber_str.replaceAll("^0*", "");
			// Example: with g_country "44" and input "0044123", the zeros go to give "44123", the
			// prefix goes to give "123", and the confirmation shows "44123". When g_country is
			// empty, indexOf returns 0 and substring(0) leaves the number unchanged.
			if(receivenumber_str.indexOf(g_country) == 0){
				receivenumber_str = receivenumber_str.substring(g_country.length());
				receivenumber.setText(receivenumber_str);
			}
			String fullphonenumber = g_country + receivenumber_str;
			confirm_msg = confirm_msg.replace("***", fullphonenumber);
			Dialog quit = new ConfirmTransferDialog(storedbalance.this,  confirm_msg , 22);
			Window window = quit.getWindow();
			quit.setCanceledOnTouchOutside(false);
			quit.show();			
		}
			break;
		// Clears the price, product, card, receiver and amount fields. The comment text and the
		// chosen country code are kept.
		case R.id.buttonclean:
			price_txt.getText().clear();
			producttype_txt.getText().clear();
			cardnumber.getText().clear();
			receivenumber.getText().clear();
			transferamount.getText().clear();			
			break;
			
		// Sends a card request only for a non-empty card number, but clears the field in every
		// case.
		case R.id.cardrecharge:{
			 UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			 AppName = getString(R.string.app_name1);			
			String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			
			if(cardnumber.getText().length() > 0)
				Send_CardNum_req(PhoneNo,cardnumber.getText().toString(),UDID,AppName);
			cardnumber.getText().clear();
		}
			break;			
		// Resolves the chosen price and product from the dropdown text. It returns silently if the
		// price value is missing or empty, if the product is unknown, or if the product has no
		// ProductID. It then sends a settlement request with pay mode "1".
		case R.id.deduct_buy_img:
		{
        	String price_desc = (String) price_Map.get(price_txt.getText().toString());
        	if(price_desc == null || price_desc.length() == 0)
        		return;
        	
        	HashMap<String, Object> map = (HashMap<String, Object>) Product_Map.get(producttype_txt.getText().toString());
        	if(map == null)
        		return;        	
        	
        	Log.d(THIS_FILE, "deduct_buy_img 			producttype_txt map:" + map);
        	String ProductType = (String) map.get("ProductType");
        	String ProductID = (String) map.get("ProductID");
        	
        	Log.d(THIS_FILE, "deduct_buy_img 			 ProductID:" + ProductID);
        	if(ProductID == null || ProductID.length() == 0)
        		return;
			price_txt.getText().clear();
			producttype_txt.getText().clear();        	
			UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            AppName = getString(R.string.app_name1);
            
            String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
            
            Send_Settlementreq(PhoneNo,ProductID,UDID,AppName,price_desc,"1");
            // The title can be set after sending because the reply is handled by a main-thread
            // Handler, which cannot run before this click handler returns.
            show_buy_txt = getResources().getString(R.string.payment_pay);   
		}        	 
        break;
		// Starts a Google Play purchase. The store SKU is the "AppleItemID" of the Price entry
		// whose PriceDesc matches the chosen price value, ignoring case.
		case R.id.valbetor_buy_img:
		{
        	String price_desc = (String) price_Map.get(price_txt.getText().toString());
        	PriceDesc = price_desc;
        	if(price_desc == null || price_desc.length() == 0)
        		return;
        	Log.d(THIS_FILE, "valbetor_buy_img 			 price_Map:" + price_Map);
        	HashMap<String, Object> map = (HashMap<String, Object>) Product_Map.get(producttype_txt.getText().toString());
        	if(map == null)
        		return;
        	
        	String AppleItemID = "";
        	JSONArray price_jsonArray = (JSONArray) map.get("Price");
        	if(price_jsonArray == null)
        		return;
       	
        	// The loop keeps overwriting AppleItemID and stops only on a match, so if nothing
        	// matches, the last entry's SKU is used. An empty array leaves it "" and the check
        	// below returns. A malformed entry aborts the whole click.
        	for(int i = 0; i < price_jsonArray.length(); i++)
			{
				JSONObject object;
				try {
					object = price_jsonArray.getJSONObject(i);
					AppleItemID = object.getString("AppleItemID");
					String PriceDesc = object.getString("PriceDesc");
					
					if(PriceDesc.equalsIgnoreCase(storedbalance.this.PriceDesc)){
						
						break;
					}					
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				
			}
        	
        	
        	Log.d(THIS_FILE, "valbetor_buy_img 			producttype_txt AppleItemID:" + AppleItemID);	
        	
        	if(AppleItemID == null || AppleItemID.length() == 0)
        		return;   
        	
        	Log.d(THIS_FILE, "valbetor_buy_img 			producttype_txt map:" + map);
           	Log.d(THIS_FILE, "valbetor_buy_img 			producttype_txt map:" + map);
        	String ProductType = (String) map.get("ProductType");
        	 ProductID = (String) map.get("ProductID");
        	
        	Log.d(THIS_FILE, "valbetor_buy_img 			 ProductID:" + ProductID);
        	
        	if(ProductID == null || ProductID.length() == 0)
        		return;
			price_txt.getText().clear();
			producttype_txt.getText().clear();        	
			UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            AppName = getString(R.string.app_name1);
            
            // Stored in a field so the purchase callback can report it after billing completes.
            PhoneNo1 = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
            Intent intent = new Intent(storedbalance.this, MainActivity.class);
			intent.putExtra("title",show_buy_txt);
			show_buy_txt = "VALBETOR PURCHASE";   

			// Billing continues asynchronously: onQuerySuccess launches the purchase, and
			// onPurchaseSuccess reports it to the server.
			Init_Billing(AppleItemID);
		}
        break;
		// The same checks and request as the deduct path, but with pay mode "2". show_buy_txt is
		// left as it was, so the payment page title is whatever was last stored.
		case R.id.android_buy_img:
	        {
	        	String price_desc = (String) price_Map.get(price_txt.getText().toString());
	        	if(price_desc == null || price_desc.length() == 0)
	        		return;
	        	
	        	HashMap<String, Object> map = (HashMap<String, Object>) Product_Map.get(producttype_txt.getText().toString());
	        	if(map == null)
	        		return;        	
	        	
	        	Log.d(THIS_FILE, "android_buy_img 			producttype_txt map:" + map);
	        	String ProductType = (String) map.get("ProductType");
	        	String ProductID = (String) map.get("ProductID");
	        	
	        	Log.d(THIS_FILE, "android_buy_img 			 ProductID:" + ProductID);
	        	if(ProductID == null || ProductID.length() == 0)
	        		return;
				price_txt.getText().clear();
				producttype_txt.getText().clear();        	
				UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	            AppName = getString(R.string.app_name1);
	            
	            String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	            
	            Send_Settlementreq(PhoneNo,ProductID,UDID,AppName,price_desc,"2");
			}        	 
		 break;			
		// Tapping either the field or its icon opens the full dropdown without typing.
		case R.id.price_img:
		case R.id.price_txt:			
			 price_txt.showDropDown();
			break;
			
		case R.id.producttype_img:
		case R.id.producttype_txt:
			 producttype_txt.showDropDown();
			break;			
		default:
			break;
		}
	}
	
    
    /**
     * Sets GoogleBillingUtil's static options (debug on, exactly one in-app SKU, no subscription
     * SKUs, auto-acknowledge), then builds the shared instance with a new listener bound to this
     * activity.
     */
    public void Init_Billing(String ProductID) {
    	
    	Log.d(THIS_FILE, "Init_Billing 			 token:" + ProductID);
        //是否是debug模式
        GoogleBillingUtil.isDebug(true);
        //需要的商品
        String[] inAppSkus = new String[]{ProductID};

        String[] subsSkus = null;

        GoogleBillingUtil.setSkus(inAppSkus, subsSkus);
        
        GoogleBillingUtil.setIsAutoAcknowledgePurchase(true);
        //初始化
        googleBillingUtil = GoogleBillingUtil.getInstance()
        		.addOnGoogleBillingListener(storedbalance.this,new OnMyGoogleBillingListener())
                .build(storedbalance.this);
    }
    /**
     * Of these callbacks, only onQuerySuccess and onPurchaseSuccess drive the flow; the rest log
     * and then defer to the base class.
     */
    public class OnMyGoogleBillingListener extends OnGoogleBillingListener {
        private OnMyGoogleBillingListener() {
        }

        @Override
        public void onSetupSuccess(boolean isInitBillingReceivePendingAndSubscription) {
            super.onSetupSuccess(isInitBillingReceivePendingAndSubscription);
         	Log.d(THIS_FILE,  "内购服务初始化完成");
        }
        @Override
        public boolean onRecheck(@NonNull String tag, @NonNull Purchase purchase, boolean isPendingPurchase) {
        	
           	Log.d(THIS_FILE, new StringBuffer()
                    .append("检测到未处理的订单" + tag + ":" + purchase.getSkus().get(0) + getPurchaseStateTxt(purchase.getPurchaseState()))
                    .toString());
        	
           return purchase.getSkus().get(0) != "noads";
        }

        @Override
        public boolean onPurchaseSuccess(@NonNull Purchase purchase, boolean isPurchaseEnd) {
        	String  sessionToken  = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");        				
        	StringBuffer stringBuffer = new StringBuffer();

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                stringBuffer.append("购买成功:");
                Send_INAPPS_Purchasereq(PhoneNo1,ProductID,UDID,AppName,PriceDesc,sessionToken,purchase.getSkus().get(0));
                
            } else {
                stringBuffer.append("暂未支付:");
            }
            Log.d(THIS_FILE, stringBuffer.append(String.format(Locale.getDefault(), "%s \n", purchase.getSkus().get(0))).toString());

            return true;
        }

        @Override
        public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> skuDetailsList, boolean isResume) {
            super.onQuerySuccess(skuType, skuDetailsList, isResume);
            if (!isResume) return;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("查询商品信息成功($skuType):\n");
            for (SkuDetails details : skuDetailsList) {
                stringBuffer.append(String.format(Locale.getDefault(), "%s , %s", details.getSku(), details.getPrice()));
            }
            Log.d(THIS_FILE, stringBuffer.toString());
            googleBillingUtil.purchaseInApp(storedbalance.this, googleBillingUtil.getInAppSkuByPosition(0));
        }

        @Override
        public void onAcknowledgePurchaseSuccess(boolean isResume) {
            Log.d(THIS_FILE, "确认购买商品成功");
            super.onAcknowledgePurchaseSuccess(isResume);
        }

        @Override
        public void onConsumeSuccess(@NonNull String purchaseToken, boolean isResume) {
            Log.d(THIS_FILE, "消耗商品成功:$purchaseToken");
            super.onConsumeSuccess(purchaseToken, isResume);
        }

        @Override
        public void onBillingServiceDisconnected() {
            super.onBillingServiceDisconnected();
        }

        @Override
        public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isResume) {
            Log.d(THIS_FILE, "操作失败:tag=${tag.name},responseCode=$responseCode");
            Log.d(THIS_FILE, "操作失败:name=:" + tag.name());
            Log.d(THIS_FILE, "操作失败:tag=:" + tag.tag);
            Log.d(THIS_FILE, "操作失败:toString=:" + tag.toString());
            Log.d(THIS_FILE, "操作失败:responseCode=:" + responseCode);
            super.onFail(tag, responseCode, isResume);
        }

        @Override
        public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isResume) {
        	Log.d(THIS_FILE, "发生错误:tag=${tag.name}");
            Log.d(THIS_FILE, "发生错误:name=:" + tag.name());
            Log.d(THIS_FILE, "发生错误:tag=:" + tag.tag);
            super.onError(tag, isResume);
        }
    }
    /**
     * Turns a purchase state into a label used only in the onRecheck log. Any value other than the
     * three named states gets the fallback label.
     */
    private String getPurchaseStateTxt(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
            default:
                return "未知状态";
        }
    }	
	
   @Override
   public void onResume() {
	      super.onResume();
	      if(have_req_data == false){
        	UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            AppName = getString(R.string.app_name1);
            
            String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
            Send_GetSettlement_Req(PhoneNo,CountryCode,UDID,AppName);
	      }
	}	
   @Override
   public void onActivityResult(int requestCode, int resultCode,Intent data) {
	   System.out.println("login onActivityResult--->");
	   
	   if (requestCode == REQUEST_GET_COUNTRYCODE && resultCode == 100) {
			String countrycode1 = data.getStringExtra("countrycode");
			String countryname = data.getStringExtra("countryname");
			
			Log.d(THIS_FILE, "onActivityResult requestCode:" + requestCode + " countrycode1:" + countrycode1 + " countryname:" + countryname);
			if(countryname != null){
				// Example: the name "---France" with code "33" is shown as "France(33)". g_country
				// changes only when a code is actually returned.
				countryname = countryname.replaceAll("---", "");
				countryname = countryname.replaceAll("'", "");
			}
			
			countrycode_txt.setText(countryname + "(" + countrycode1 + ")");
			if(countrycode1 != null)
				g_country = countrycode1;
		}
	   super.onActivityResult(requestCode, resultCode, data);
	 }
   /**
    * A confirm dialog whose errcode argument carries the message text to display; its OK button
    * sends the transfer.
    */
   public class ConfirmTransferDialog extends Dialog implements android.view.View.OnClickListener {
        	public Context context = null;
   	    	public String errcode = "";
   	    	public String errMsg = "";
   	    	public int  type = 0;
   	    	
        	public ConfirmTransferDialog(Context context,String errcode,int type) {
   		  super(context);
   		this.context = context;
   		this.errcode = errcode;
   		this.type = type;
        	}

   	@Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		requestWindowFeature(Window.FEATURE_NO_TITLE);

   		setContentView(R.layout.msgerrshow2);
   		 //重新设定参数
   	    WindowManager.LayoutParams lp  = getWindow().getAttributes();		
   		
   		Button loginBtn = (Button) findViewById(R.id.login_hihi_ok);
   		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
   		loginBtn.setOnClickListener(this);
   		
   		Button cancelBtn = (Button) findViewById(R.id.login_cancel);
   		cancelBtn.setOnClickListener(this);		
   	    errMsg = errcode;
   		TextView errorshow = (TextView) this.findViewById(R.id.error_msg_show);
   		
   		if(errcode != null)
   			errorshow.setText(errMsg);		
   	    Log.d(THIS_FILE, " getHeight:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getHeight()); 
   	    Log.d(THIS_FILE,  " getWidth:--"+ ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()); 
          // The dialog is 95% of the display width, for example (int)(1080 × 0.95) = 1026 px, and
          // its height wraps the content.
          lp.width = (int)(((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT;          
   		Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
   	    getWindow().setAttributes(lp);				
   	}

   	@Override
   	public void onClick(View v) {
   		switch (v.getId()) {
   		case R.id.login_hihi_ok:{
   			storedbalance.this.UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
   	        storedbalance.this.AppName = getString(R.string.app_name1);			
   			String PhoneNo = storedbalance.this.prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
   			String receivenumber_str = storedbalance.this.receivenumber.getText().toString();
   			receivenumber_str = receivenumber_str.replaceAll("^0*", "");
   			// Sends only when the receiver (after dropping leading zeros), the amount and the
   			// country code are all non-empty. Otherwise the dialog just closes and the fields are
   			// kept.
   			if(receivenumber_str.length() > 0 && transferamount.getText().length() > 0 && g_country.length()>0){
   				String str = storedbalance.this.transferamount.getText().toString();
   				Send_Transferreq(PhoneNo,str,storedbalance.this.UDID,storedbalance.this.AppName,storedbalance.this.g_country + receivenumber_str,comments.getText().toString());
   				receivenumber.getText().clear();
   				transferamount.getText().clear();
   				comments.getText().clear();
   				countrycode_txt.getText().clear();
   				// Clearing g_country means the next transfer needs a new country pick before OK
   				// will send.
   				g_country = "";
   			}
   			dismiss();
   		}
   			break;
   		case R.id.login_cancel:
   			dismiss();
   			break;
   		default:
   			break;
   		}

   	}	
     }   
   
   @Override
   public void onDestroy() {
	      doUnbindhttpgetService();
	      
	      if(googleBillingUtil != null){
	    	  googleBillingUtil.onDestroy(this);
	    	  GoogleBillingUtil.endConnection();
	      }	      
	      super.onDestroy();
	   }   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storedbalance);
	    
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		
		 UDID =  Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		 AppName = getString(R.string.app_name1);
		 Log.d(THIS_FILE, "onCreate UDID:" + UDID + " AppName:" + AppName + " PhoneNo:" + PhoneNo + " CountryCode:" + CountryCode);
		 doBindhttpgetService();	  		    
		 findViewById(R.id.sidemanuel).setOnClickListener(this);	
		 findViewById(R.id.help).setOnClickListener(this);	
		 findViewById(R.id.valbetor_buy_img).setOnClickListener(this);
	
		 findViewById(R.id.android_buy_img).setOnClickListener(this);
		 findViewById(R.id.moneyout).setOnClickListener(this);
	     findViewById(R.id.buttonclean).setOnClickListener(this);
	     findViewById(R.id.deduct_buy_img).setOnClickListener(this);
	     findViewById(R.id.cardrecharge).setOnClickListener(this);
	     cardnumber = (EditText) findViewById(R.id.cardnumber);	
	     receivenumber = (EditText) findViewById(R.id.receivenumber);
	     transferamount = (EditText) findViewById(R.id.transferamount);
	     myaccount = (TextView) findViewById(R.id.myaccount);
	     String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	     myaccount.setText(PhoneNo);
	     
	     findViewById(R.id.producttype_img).setOnClickListener(this);    
	     producttype_txt = (AutoCompleteTextView) findViewById(R.id.producttype_txt);
	     producttype_txt.setOnClickListener(this); 
	     
	     ly_enter_countrycode  = (LinearLayout) findViewById(R.id.ly_enter_countrycode);
	     countrycode_txt = (AutoCompleteTextView) findViewById(R.id.countrycode_txt);
//Comments        	     
	     comments= (EditText) findViewById(R.id.comments);	     
	     // Both the country field and its container open the same picker, with the same request
	     // code.
	     countrycode_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent2 = new Intent(storedbalance.this, CountryCode_name.class);
				 startActivityForResult(intent2,REQUEST_GET_COUNTRYCODE);				
			}
		});
	     
	     ly_enter_countrycode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent2 = new Intent(storedbalance.this, CountryCode_name.class);
					 startActivityForResult(intent2,REQUEST_GET_COUNTRYCODE);					
				}
			});
	     
	     
	     pricelist = new ArrayList<String>();
	     price_Map = new HashMap<String, Object>();
	     pricelist.clear();
	     price_Map.clear();
	     

	     Productlist = new ArrayList<String>();
	     Productlist_show = new ArrayList<String>();
	     
	     Productlist.clear();
	     Productlist_show.clear();
	     Product_Map.clear();
	      // 自动完成
	      final ArrayAdapter<String> myAdapter3 = new ArrayAdapter<String>(this, R.layout.auto_product_list_item,Productlist_show);
	      producttype_txt.setAdapter(myAdapter3);  
	      myAdapter3.notifyDataSetChanged();
	      // Picking a product rebuilds the price lists from its Price array: each entry's
	      // SalePrice becomes the dropdown item and key, and its PriceDesc the value. Entries that
	      // fail to parse are skipped.
	      producttype_txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		        	Log.d(THIS_FILE, "producttype_txt position:" + position + " PrductName:" + producttype_txt.getText().toString());
		        	HashMap<String, Object> map = (HashMap<String, Object>) Product_Map.get(producttype_txt.getText().toString());
		        	if(map == null)
		        		return;
		        	Log.d(THIS_FILE, "setOnItemClickListener producttype_txt map:" + map);
					// The maps are cleared before the array is checked, so a product with no
					// prices leaves price_Map empty, and every buy button then returns early.
					pricelist.clear();
					price_Map.clear();
		        	JSONArray price_jsonArray = (JSONArray) map.get("Price");
		        	if(price_jsonArray != null && price_jsonArray.length() != 0){
		        		for(int i = 0; i < price_jsonArray.length(); i++)
						{
							JSONObject object;
							try {
								object = price_jsonArray.getJSONObject(i);
								String SalePrice = object.getString("PriceDesc");
								String PriceDesc = object.getString("SalePrice");
								price_Map.put(PriceDesc, SalePrice);
								pricelist.add(PriceDesc);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
		        		// Clears the price text so an earlier product's price cannot be paired
		        		// with the new product.
		        		price_txt.setText("");
			            final ArrayAdapter<String> myAdapter4 = new ArrayAdapter<String>(storedbalance.this, R.layout.auto_product_list_item,pricelist);
			            price_txt.setAdapter(myAdapter4);  
		         	    myAdapter4.notifyDataSetChanged();
		        	}
				}
				});

	     findViewById(R.id.price_img).setOnClickListener(this);  	     
	     price_txt = (AutoCompleteTextView) findViewById(R.id.price_txt);
	     price_txt.setOnClickListener(this);
	     
         // Only logs the chosen price. The buy buttons look the value up again at click time.
         price_txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	Log.d(THIS_FILE, "price_txt position:" + position + " SalePrice:" + price_txt.getText().toString());
	        	String price_desc = (String) price_Map.get(price_txt.getText().toString());
	        	if(price_desc == null )
	        		return;
	        	Log.d(THIS_FILE, "setOnItemClickListener price_txt PriceDesc:" + price_desc);
			}
		});
	}
	/**
	 * Returns true only for a string made entirely of one or more ASCII digits; an empty string
	 * gives false.
	 */
	private boolean isDigit(String strNum) {
		  Pattern pattern = Pattern.compile("[0-9]{1,}");
		  Matcher matcher = pattern.matcher((CharSequence) strNum);
		  return matcher.matches();
		 }      
	/**
	 * Binding goes through the application context, and BIND_AUTO_CREATE creates the service if
	 * needed. A true result means only that binding started; the Messenger arrives in
	 * onServiceConnected.
	 */
	public void doBindhttpgetService() 
	{
	        Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");    
	        mhttpgetIsBound = this.getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),  mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
	        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}
	   
    /**
     * Null until the service connects and again after a disconnect. Sends are skipped while it is
     * null.
     */
    public Messenger mService_callingcard_dailer = null;
    
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try" );
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
//注册感兴趣的传送过来的数据		    		
		        Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
		        msg.replyTo = httpdailerMessenger;
		        Bundle bundle = new Bundle();
				bundle.putString("ModuleName", THIS_FILE);
		        msg.setData(bundle);	        
				mService_callingcard_dailer.send(msg);
				// onResume's first request went out before this connection and was dropped
				if(have_req_data == false)
					Send_GetSettlement_Req(prefProviderWrapper.getPreferenceStringValue("PhoneNo", ""),CountryCode,UDID,AppName);
	        } catch (RemoteException e) {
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
	 * Sends the unregister message while the service Messenger is still live, then unbinds with
	 * the same application context used to bind.
	 */
	public void doUnbindhttpgetService() 
	{
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class"); 
	if(mhttpgetIsBound)
	{
	    // If we have received the service, and hence registered with
	    // it, then now is the time to unregister.
		if (mService_callingcard_dailer != null) {
	        try {
	            Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
	            msg.replyTo = httpdailerMessenger;
	            mService_callingcard_dailer.send(msg);
	        } catch (RemoteException e) {
	            // There is nothing special we need to do if the service has
	            // crashed.
	        }
	    }
		if (mConnection_callingcard_http != null) {
	        if (mhttpgetIsBound) {
	        	this.getApplicationContext().unbindService(mConnection_callingcard_http);
	        }
		 }
	    mhttpgetIsBound = false;
	}
	}
	/**
	 * The request type travels in arg1 and the String array in obj. If the service is unbound or
	 * not yet connected, the request is dropped without notice, and a RemoteException is ignored.
	 */
	private void sendMessageToService(int intvaluetosend, String[] str_getarr)
	{
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");  
					Message msg = Message.obtain(null,MSG_SET_INT_VALUE, intvaluetosend, 0, str_getarr);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**
	 * Same as sendMessageToService, but also attaches an optional Bundle as message data.
	 */
	private void sendMessageToService_for_ValbeTor(int intvaluetosend, String[] str_getarr, Bundle bundle)
	{
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService_for_ValbeTor  type:" + intvaluetosend);  
					Message msg = Message.obtain(null,MSG_SET_INT_VALUE, intvaluetosend, 0, str_getarr);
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
	 * Card redemption, request type 200007. Every request shares slots 0–4: the URL string
	 * resource, phone, device ID, app name, and Concast's language and currency value. Here slot 5
	 * is the card number and the remaining slots stay null.
	 */
	public void Send_CardNum_req(String PhoneNo,String cardnumber,String UDID,String AppName)
	{    
	   	CustomProgress.show(storedbalance.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
		String daiac_get_str = this.getResources().getString(R.string.httpurl_str_othe);

		String arr[] = new String[10];                              
		arr[0] = daiac_get_str;
		arr[1] = PhoneNo;
		arr[2] = UDID;
		arr[3] = AppName;	
		arr[4] = Concast.GetLanAndCurrency();
		arr[5] = cardnumber;
		Log.d(THIS_FILE, "MSG_VALBETOR_GetSettlement getarr:" + arr);                                 
		int type = 200007;     
		sendMessageToService(type,arr);
	}
    
	/**
	 * Settlement info, request type 200006, using only the common slots 0–4. Its reply carries the
	 * balance and the product list.
	 */
	public void Send_GetSettlement_Req(String PhoneNo,String CountryCode,String UDID,String AppName)
	{    
	   	CustomProgress.show(storedbalance.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
		String daiac_get_str = this.getResources().getString(R.string.httpurl_str_othe);

		String arr[] = new String[10];                              
		arr[0] = daiac_get_str;
		arr[1] = PhoneNo;
		arr[2] = UDID;
		arr[3] = AppName;	
		arr[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "MSG_VALBETOR_GetSettlement getarr:" + arr);                                 
		int type = 200006;     
		sendMessageToService(type,arr);
	}
    
    /**
     * Reports a completed store purchase, request type 200047: slot 5 is the product ID, 6 the
     * price value, 7 the store SKU, and 8 the session token from preferences.
     */
    public void Send_INAPPS_Purchasereq(String PhoneNo,String ProductID,String UDID,String AppName,String PriceDesc,String sessionToken,String product_key)
    {
       	CustomProgress.show(storedbalance.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
        String daiac_get_str = this.getResources().getString(R.string.httpurl_str_othe);

        String arr[] = new String[10];                              
        arr[0] = daiac_get_str;
        arr[1] = PhoneNo;
        arr[2] = UDID;
        arr[3] = AppName;	
        arr[4] = Concast.GetLanAndCurrency();
        arr[5] = ProductID;
        arr[6] = PriceDesc;
        arr[7] = product_key;
        arr[8] = sessionToken;

        Log.d(THIS_FILE, "INAPPS_Purchase getarr:" + arr);                                 
        int type = 200047;     
        sendMessageToService(type,arr);        
    }    
	/**
	 * Settlement with payment, request type 200008: slot 5 is the product ID, 6 the price value,
	 * and 7 the pay mode ("1" for the deduct button, "2" for the android button).
	 */
	public void Send_Settlementreq(String PhoneNo,String ProductID,String UDID,String AppName,String PriceDesc,String PayMode)
	{    
	   	CustomProgress.show(storedbalance.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
		String daiac_get_str = this.getResources().getString(R.string.httpurl_str_othe);

		String arr[] = new String[10];                              
		arr[0] = daiac_get_str;
		arr[1] = PhoneNo;
		arr[2] = UDID;
		arr[3] = AppName;	
		arr[4] = Concast.GetLanAndCurrency();
		arr[5] = ProductID;
		arr[6] = PriceDesc;
		arr[7] = PayMode;
		Log.d(THIS_FILE, "MSG_VALBETOR_Settlement_Req getarr:" + arr);                                 
		int type = 200008;     
		sendMessageToService(type,arr);
	}    
	/**
	 * Transfer, request type 200009: slot 5 is the amount, 6 the receiver number with the country
	 * code, and 7 the comment text.
	 */
	public void Send_Transferreq(String PhoneNo,String money,String UDID,String AppName,String receipt_content,String receipt_note)
	{   
	   	CustomProgress.show(storedbalance.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
		String daiac_get_str = this.getResources().getString(R.string.httpurl_str_othe);

		String arr[] = new String[10];                              
		arr[0] = daiac_get_str;
		arr[1] = PhoneNo;
		arr[2] = UDID;
		arr[3] = AppName;	
		arr[4] = Concast.GetLanAndCurrency();
		arr[5] = money;
		arr[6] = receipt_content;
		arr[7] = receipt_note;
		Log.d(THIS_FILE, "MSG_VALBETOR_Transfer_Req getarr:" + arr);                                 
		int type = 200009;     
		sendMessageToService(type,arr);
	} 
    /**
     * Replies carry "requestid" as the string form of the type that was sent, and the JSON body in
     * "str1". Each request type has its own branch below.
     */
    public class httpClientHandler_dailer extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// decode message
			Bundle b;
			switch (msg.what) 
			{
			case MSG_SET_STRING_VALUE:  
				b = msg.getData();
				Log.d(THIS_FILE,"testhttp getresult result    Balance $"+b.getString("balance") + "  Charge $" + b.getString("charge")	+ "  requestid-"+b.getString("requestid")+
						"  Min.Rate-"+b.getString("rate")+"  AreaName-"+b.getString("areacode")+"  MaxTalkTime-"+b.getString("min")+"  ErrorCode-"+b.getString("errorcode")+
						"  password-***"+"  NewAccount-"+b.getString("newAccount")+"  Requested Pin-***");
				
				Log.d(THIS_FILE, "handleMessage result ErrorCode :" + b.getString("errorcode"));  		
				
	   		   // The progress box is dismissed before parsing, so it closes even when the reply
	   		   // body is not valid JSON.
	   		   CustomProgress.dimiss();
				// The defaults remain when a field is null or the JSON fails to parse, so a broken
				// reply ends with a "Failed" dialog and the balance is not updated.
				if(b.getString("requestid").equals("200006")){
					String str = b.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetSettlement str:" + str);  
					
					String balance = "0";
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONObject object;
					try {
						object = new JSONObject(str);
						if(object.isNull("Balance") == false)
							 balance = object.getString("Balance");	
						if(object.isNull("RetCode") == false)
							 RetCode = object.getString("RetCode");		
						if(object.isNull("RetMessage") == false)
							 RetMessage = object.getString("RetMessage");
						
						if(object.isNull("PhoneNo") == false)
							 storedbalance.this.PhoneNo = object.getString("PhoneNo");

						// The top-level fields are read before this loop because the loop reuses
						// `object` for each product entry. The lists are cleared only when
						// "Product" is present.
						if(object.isNull("Product") == false)
						{
							Productlist.clear();
							Productlist_show.clear();
							Product_Map.clear();
							JSONArray jsonArray = object.getJSONArray("Product");
							for(int i = 0; i < jsonArray.length(); i++)
							{
								HashMap<String,Object> map = new HashMap<String, Object>();
								object = jsonArray.getJSONObject(i);
								JSONArray price_jsonArray = null;
								String ProductType = "";
								String ProductDesc = "";
								String ProductID = "";
								String PrductName = "";
								
								if(object.isNull("Price") == false)
									price_jsonArray = object.getJSONArray("Price");
								if(object.isNull("ProductType") == false)
									ProductType = object.getString("ProductType");								
								if(object.isNull("ProductDesc") == false)
									ProductDesc = object.getString("ProductDesc");
								if(object.isNull("ProductID") == false)
									ProductID = object.getString("ProductID");	
								if(object.isNull("PrductName") == false)
									PrductName = object.getString("PrductName");	
								map.put("Price", price_jsonArray);
								map.put("ProductType", ProductType);	
								map.put("ProductDesc", ProductDesc);
								map.put("ProductID", ProductID);	
								map.put("PrductName", PrductName);								
								Product_Map.put(PrductName, map);
								Productlist.add(PrductName);
							}
							
							Productlist_show.addAll(Productlist);
					      // 自动完成
					      final ArrayAdapter<String> myAdapter3 = new ArrayAdapter<String>(storedbalance.this, R.layout.auto_product_list_item,Productlist_show);
					      producttype_txt.setAdapter(myAdapter3);  
					      myAdapter3.notifyDataSetChanged();
					      
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}	   		   
			   		   // Success shows the balance and stops the retries in onResume and
			   		   // onServiceConnected.
			   		   if(RetCode != null && RetCode.equalsIgnoreCase("00"))
			   		   {
			   			   TextView myaccount = (TextView)findViewById(R.id.mybalance);
			   			   myaccount.setText(balance);
			   			   have_req_data = true;
			   		   }
			   		   else
			   		   {
			   	    	    Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	    Window window5 = quit.getWindow();
			   	    	    quit.show();
			   		   }   
					
				}		
				else if(b.getString("requestid").equals("200007")){
					String str = b.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_CardNum_req str:" + str);  
					
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONObject object;
					try {
						object = new JSONObject(str);
						if(object.isNull("RetCode") == false)
							 RetCode = object.getString("RetCode");		
						if(object.isNull("RetMessage") == false)
							 RetMessage = object.getString("RetMessage");						
					} catch (JSONException e) {
						e.printStackTrace();
					}	   		   
			   		   if(RetCode != null && RetCode.equalsIgnoreCase("00"))
			   		   {
			   	    	     Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	     Window window5 = quit.getWindow();
			   	    	     quit.show();
			   		   }
			   		   else
			   		   {
			   	    	    Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	    Window window5 = quit.getWindow();
			   	    	    quit.show();
			   		   }   
					
				}				
				
				else if(b.getString("requestid").equals("200009")){
					String str = b.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_Transfer_Req str:" + str);  
					
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONObject object;
					try {
						object = new JSONObject(str);
						if(object.isNull("RetCode") == false)
							 RetCode = object.getString("RetCode");		
						if(object.isNull("RetMessage") == false)
							 RetMessage = object.getString("RetMessage");						
					} catch (JSONException e) {
						e.printStackTrace();
					}	   		   
			   		   if(RetCode != null && RetCode.equalsIgnoreCase("00"))
			   		   {
			   	    	     Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	     Window window5 = quit.getWindow();
			   	    	     quit.show();
			   		   }
			   		   else
			   		   {
			   	    	    Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	    Window window5 = quit.getWindow();
			   	    	    quit.show();
			   		   }   
					
				}		
				else if(b.getString("requestid").equals("200047")){
					String str = b.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_INAPPS_Purchase str:" + str);  
					
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONObject object;
					try {
						object = new JSONObject(str);
						if(object.isNull("RetCode") == false)
							 RetCode = object.getString("RetCode");		
						if(object.isNull("RetMessage") == false)
							 RetMessage = object.getString("RetMessage");					
					} catch (JSONException e) {
						e.printStackTrace();
					}	   		   
			   		   if(RetCode != null && RetCode.equalsIgnoreCase("00"))
			   		   {
			   	    	     Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	     Window window5 = quit.getWindow();
			   	    	     quit.show();
			   		   }
			   		   else
			   		   {
			   	    	    Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	    Window window5 = quit.getWindow();
			   	    	    quit.show();
			   		   }   
					
				}	   
				else if(b.getString("requestid").equals("200008")){
					String str = b.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_Settlement_Req str:" + str);  
					
					String RetCode = "-1";
					String RetMessage = "Failed";
					String PaymentURL = "";
					JSONObject object;
					try {
						object = new JSONObject(str);
						if(object.isNull("RetCode") == false)
							 RetCode = object.getString("RetCode");		
						if(object.isNull("RetMessage") == false)
							 RetMessage = object.getString("RetMessage");
						
						if(object.isNull("PaymentURL") == false)
							PaymentURL = object.getString("PaymentURL"); 						
					} catch (JSONException e) {
						e.printStackTrace();
					}	   		   
			   		   if(RetCode != null && RetCode.equalsIgnoreCase("00"))
			   		   {
			    	   		Intent intent = new Intent(storedbalance.this, supprorthttp.class);
			    	   		intent.putExtra("title",show_buy_txt);
			    	   		intent.putExtra("url",PaymentURL);
			    	   		startActivity(intent);			   			
			   		   }
			   		   else
			   		   {
			   	    	    Dialog quit = new MsgErrorshowDialog(storedbalance.this, RetMessage,1001);
			   	    	    Window window5 = quit.getWindow();
			   	    	    quit.show();
			   		   }   
					
				}				
				break;				
			// Any other "what" code, including the register codes, goes to the base Handler.
			default:
				super.handleMessage(msg);
			}
		}
	}     
	
}
