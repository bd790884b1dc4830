/*
 * Shows and edits a fixed table of ten rows, numbered by ShortCode 0 to 9, and syncs it with a
 * bound local service that carries the HTTP requests. The activity binds to httpgetdataserver in
 * onCreate and registers its own Messenger once connected. It then asks for the group's settings
 * (request 200031), and asks for the department phone list (200020) only when no usable copy is
 * cached. Replies come back to httpClientHandler_dailer, which fills personList, the header text
 * views and two preference caches keyed by g_GroupID. The save button posts the edited rows back
 * as request 200032, and the restore button rebuilds the table from the cached 200031 copy.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.DessaAdapter;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the screen's buttons and as row-click and row-text listener for
 * DessaAdapter, so every edit to a row's map goes through the callbacks below.
 */
public class greetinggroup extends Activity implements View.OnClickListener, DessaAdapter.OnRecyclerViewListener, DessaAdapter.OnRecyclerViewTextWatcherListener {
    /**
     * Used as the log tag, and also sent as "ModuleName" when registering with the service.
     */
    public static final String THIS_FILE = "greetinggroup";
    /**
     * Created in onCreate before binding. The connection callback and every send method read from
     * it, so it must exist before onServiceConnected runs.
     */
    public PreferencesProviderWrapper prefProviderWrapper;

    public RecyclerView recycler_view_linear_rv;
    public SwipeRefreshLayout recycler_view_linear_srl;

    public static int GET_HTTP_DATA_STATE;
    public boolean have_req_data = false;

    public String PhoneNo = "";
    public String CountryCode = "";
    public String UDID = "";
    public String AppName = "";
    /**
     * These four header values are filled only from a successful 200031 reply. Send_SetGroupDessa
     * refuses to send while DessaNo, DessaName or RecPWD is still empty.
     */
    public String DessaName = "";
    public String RecPWD ="";
    public String RecPhoneNo ="";
    public String DessaNo ="";
    /**
     * One map per table row, with keys showsettings, ShortCode, TransferNos, Duration and Enable,
     * all holding strings or null. The field is never reassigned; reloads clear it and refill it
     * in place.
     */
    public ArrayList<HashMap<String, Object>> personList = new ArrayList<HashMap<String, Object>>();
    public DessaAdapter adapter;
    public int i;
    /**
     * Read from the "GroupID" preference in onCreate and used as the suffix of the cache keys
     * "Depts-" and "Dessa-".
     */
    public String g_GroupID = "";
    @Override
    public void onClick(View v) {
        int getid;
        getid = v.getId();
        System.out.println("getid=" + getid);
        if (getid == R.id.goback) {
            finish();
            return;
        } else if (getid == R.id.save) {
            // The phone number is taken from preferences here, not from the PhoneNo field, which
            // stays empty.
            String phoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
            JSONArray jsonArr = new JSONArray();
            try {
                // Only complete rows are sent; a row needs a non-empty ShortCode, TransferNos and
                // Duration. For example, {ShortCode "3", TransferNos "801,802", Duration "20",
                // Enable "Y"} is included, while the same row with Duration "" is dropped. Enable
                // is not checked, and org.json's put with a null value leaves that key out of the
                // object.
                for(int i = 0; i < personList.size(); i++){
                    ///调用get（）方法获取对应位置的HashMap的值
                    HashMap<String, Object> hash=personList.get(i);
                    String ShortCode = (String) hash.get("ShortCode");
                    String TransferNos = (String) hash.get("TransferNos");
                    String Duration = (String) hash.get("Duration");
                    String Enable = (String) hash.get("Enable");

                    JSONObject json3 = new JSONObject();
                    json3.put("ShortCode", ShortCode);
                    json3.put("TransferNos", TransferNos);
                    json3.put("Duration", Duration);
                    json3.put("Enable", Enable);
                    if ((ShortCode != null) && (ShortCode.length() > 0) &&
                            (TransferNos != null) && (TransferNos.length() > 0) &&
                            (Duration != null) && (Duration.length() > 0)) {
                        jsonArr.put(json3);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Log.d(THIS_FILE, "  R.id.save---------  JSONException e:"+e);
                return;
            }
            // May return without sending or showing progress if the header fields from the 200031
            // reply are not yet filled.
            Send_SetGroupDessa (phoneno, UDID, AppName, jsonArr);
        } else if (getid == R.id.restore) {
            // Restores the last table the server returned, which the 200031 handler cached under
            // "Dessa-" plus the group id. If the cache is missing, unparseable or an empty array,
            // the screen is left as it is.
            String Dessastr = prefProviderWrapper.getPreferenceStringValue("Dessa-"+g_GroupID, "");
            JSONArray jsonarray = null;
            try {
                jsonarray = new JSONArray(Dessastr);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if ((jsonarray == null) || (jsonarray.length() == 0)) return;

            // Starts from ten blank, disabled rows whose ShortCode equals their index, so rows the
            // cache does not mention still show up.
            ArrayList<HashMap<String, Object>> temppersonList = new ArrayList<HashMap<String, Object>>();
            temppersonList.clear();
            for (int i = 0; i < 10; i++) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("showsettings", "N");
                map1.put("ShortCode", ""+i);
                map1.put("TransferNos", "");
                map1.put("Duration", "");
                map1.put("Enable", "N");
                temppersonList.add(map1);
            }

            // Each cached entry replaces the row whose index equals its ShortCode. For example,
            // {"ShortCode":"4","Duration":"15"} replaces row 4. The remove-then-add at the same
            // index keeps the list at ten rows. An entry whose ShortCode is not numeric is
            // silently dropped by the empty catch.
            for (int i1 = 0; i1 < jsonarray.length(); i1++) {
                try {
                    JSONObject json_data = jsonarray.getJSONObject(i1);
                    String Duration = "";
                    if (!json_data.isNull("Duration")) Duration = json_data.getString("Duration");

                    String Enable = null;
                    if (!json_data.isNull("Enable")) Enable = json_data.getString("Enable");

                    String ShortCode = "";
                    if (!json_data.isNull("ShortCode")) ShortCode = json_data.getString("ShortCode");

                    String TransferNos = null;
                    if (!json_data.isNull("TransferNos")) TransferNos = json_data.getString("TransferNos");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("showsettings", "N");
                    map.put("ShortCode", ShortCode);
                    map.put("TransferNos", TransferNos);
                    map.put("Duration", Duration);
                    map.put("Enable", Enable);
                    try {
                        int ipos = Integer.parseInt(ShortCode);

                        temppersonList.remove(ipos);
                        temppersonList.add(ipos, map);
                    } catch (NumberFormatException nfe) {}
                }
                catch (JSONException je) {
                    Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupDessa JSONException:"+je);
                    je.printStackTrace();
                }
            }
            // Swaps the contents in place and refreshes every row, since any number of rows may
            // have changed.
            personList.clear();
            personList.addAll(temppersonList);
            adapter.notifyDataSetChanged();
            Log.d(THIS_FILE, "checkbox1  onItemClick---------  personList:"+personList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from the service and unbinds before the activity goes away, so the service stops
     * holding this activity's Messenger.
     */
    @Override
    public void onDestroy() {
        doUnbindhttpgetService();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.greetinggroup);

        // Get a reference to SwipeRefreshLayout and set the listener
        recycler_view_linear_srl = (SwipeRefreshLayout) findViewById(R.id.recycler_view_linear_srl);
        // Pulling down only stops the spinner straight away; it does not reload anything.
        recycler_view_linear_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recycler_view_linear_srl.setRefreshing(false);
            }
        });
        // Get a reference to RecyclerView
        recycler_view_linear_rv = (RecyclerView) findViewById(R.id.recycler_view_linear_rv);
        // This Activity will be the click listener of any RecyclerView items
        recycler_view_linear_rv.setHasFixedSize(true);
        // The adapter starts with the empty personList; rows appear only after a 200031 reply or a
        // restore.
        adapter = new DessaAdapter(personList);

        adapter.setOnRecyclerViewListener(this);
        adapter.setOnRecyclerViewTextWatcherListener(this);
        // Bind the Adapter to the RecyclerView and give it a layout manager.
        recycler_view_linear_rv.setAdapter(adapter);
        recycler_view_linear_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));


        prefProviderWrapper = new PreferencesProviderWrapper(this);
        g_GroupID = prefProviderWrapper.getPreferenceStringValue("GroupID", "");
        // The device's ANDROID_ID serves as the UDID sent with every request.
        UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppName = getString(R.string.app_name1);
        Log.d(THIS_FILE, "onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo+" CountryCode:"+CountryCode);

        doBindhttpgetService();

        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
    }
    /**
     * Returns true only when the whole string is one or more ASCII digits. "123" gives true, while
     * "" and "12a" give false.
     */
    private boolean isDigit(String num){
        String reg = "[0-9]{1,}";
        Pattern phone_pat = Pattern.compile(reg);
        Matcher m = phone_pat.matcher(num);
        return m.matches();
    }
    @Override
    public void onItemClick(int position, View v) {
        if ((position < 0) || (position >= personList.size())) return;
        int id = v.getId();
        // Toggles Enable. Only "Y" (any case) turns into "N"; null or any other value turns into
        // "Y".
        if (id == R.id.checkbox1) {
            String Enable = (String) personList.get(position).get("Enable");
            if (Enable != null && Enable.equalsIgnoreCase("Y")) {
                personList.get(position).put("Enable", "N");
            } else {
                personList.get(position).put("Enable", "Y");
            }
            adapter.notifyItemChanged(position);
            Log.d(THIS_FILE, "checkbox1  onItemClick  position:" + position + " id:" + id);
        }

        // Toggles showsettings in the same way. It is a display flag in the row map only, and save
        // never sends it.
        if (id == R.id.settings) {
            String showsettings = (String) personList.get(position).get("showsettings");
            if (showsettings != null && showsettings.equalsIgnoreCase("Y")) {
                personList.get(position).put("showsettings", "N");
            } else {
                personList.get(position).put("showsettings", "Y");
            }
            adapter.notifyItemChanged(position);
            Log.d(THIS_FILE, "settings  onItemClick  position:" + position + " id:" + id);
        }

        if (id == R.id.recycler_view_test_item_person_view) {
            Log.d(THIS_FILE, "recycler_view_test_item_person_view  onItemClick  position:" + position + " id:" + id);
        }


        // Opens the extension picker for this row. The list is built from the cached "Depts-"
        // JSON, with the row's current TransferNos marked as selected.
        if (id == R.id.Specifyextension) {
            String Channelsstring = prefProviderWrapper.getPreferenceStringValue("Depts-"+g_GroupID, "");
            Log.d(THIS_FILE, "Specifyextension  onItemClick  position:" + position+" Channelsstring:"+Channelsstring);
            String ShortCode = (String) personList.get(position).get("ShortCode");
            String TransferNos = (String) personList.get(position).get("TransferNos");

            ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
            try {
                // A malformed department cache falls back to an empty list. An empty or missing
                // cache makes SetChannels return null, and that null is passed on to the dialog.
                listData = SetChannels(Channelsstring, TransferNos);
            }
            catch (JSONException e) {
                listData = new ArrayList<HashMap<String, Object>>();
                e.printStackTrace();
            }

            // The tapped view's window coordinates become the dialog's x and y. With TOP and
            // CENTER_HORIZONTAL gravity, x acts as an offset from the horizontal centre and y as
            // an offset from the top.
            int[] location = new int[2];
            v.getLocationInWindow(location);
            TextView tv = (TextView) v;
            // The row position is handed to the dialog; its callback, myListener, uses that value
            // as the index to write the chosen TransferNos back.
            SetSelectStortCodeDialog finssto = new SetSelectStortCodeDialog(this, g_GroupID, TransferNos, ShortCode, position, tv, listData);
            finssto.SetListener(myListener);

            finssto.setCanceledOnTouchOutside(false);   //true点击外面 自动消失 false被强制 ，只能点击取消或确定时才会消失。

            Window window = finssto.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = location[0];
            params.y = location[1];
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);   //顶部居中显示
            window.setAttributes(params);
            finssto.show();
            Log.d(THIS_FILE, "Specifyextension  onItemClick  position:" + position + " id:" + id);
        }

    }
    @Override
    public boolean onItemLongClick(int position) {
        Log.d(THIS_FILE, "  onItemLongClick  position:" + position);
        return true;
    }

    @Override
    public void afterTextChanged(int position, View arg1, String str) {

        if ((position < 0) || (position >= personList.size())) return;
        // Casts arg1 to EditText, so this callback expects the view it receives to be the row's
        // Duration field.
        Log.e(THIS_FILE, "  afterTextChanged-----------  position:"+position+" str:"+str+ " tostring :"+((EditText)arg1).getText().toString());
        personList.get(position).put("Duration", str);

    }


    private void initData() {
    }

    /**
     * Receives the picker's result: View_id is the row index, and str is written as that row's
     * TransferNos before the row is redrawn. Out-of-range indexes are ignored.
     */
    public SetSelectStortCodeDialog.MyListener myListener = new SetSelectStortCodeDialog.MyListener() {
        @Override
        public void refreshActivity(String str, int View_id, TextView view_tv) {
            if ((View_id < 0) || (View_id >= personList.size())) return;
            Log.d(THIS_FILE, "myListener  onItemClick  position:" + View_id+" text:"+str);
            personList.get(View_id).put("TransferNos", str);
            adapter.notifyItemChanged(View_id);
        }
    };

    /**
     * On connect, registers this activity's Messenger and module name with the service, then
     * requests the group settings. The department list is requested only when the cache looks
     * empty.
     */
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            mService_callingcard_dailer = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httpdailerMessenger;
                Bundle bd = new Bundle();
                bd.putString("ModuleName", THIS_FILE);  //添加 消息使用请求的 UI
                msg.setData(bd);
                mService_callingcard_dailer.send(msg);

                String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
                Send_GetGroupDessa(PhoneNo, UDID, AppName);

                String Departsstring = prefProviderWrapper.getPreferenceStringValue("Depts-"+g_GroupID, "");
                // Any cached value shorter than 10 characters counts as missing. For example, "[]"
                // (length 2) triggers a new 200020 request, while a real array of 10 or more
                // characters skips it.
                if ((Departsstring == null) || (Departsstring.length() < 10)) {
                    GroupPhoneList_req (PhoneNo, UDID, AppName, g_GroupID);
                }
            }
            catch (RemoteException e) {}
        }

        // Clearing the Messenger makes sendMessageToService drop any later requests until the
        // service reconnects.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService_callingcard_dailer = null;
        }
    };

    /**
     * Message codes shared with the service: 1 registers and 2 unregisters a client, 3 carries a
     * command (arg1 holds the request id and obj the argument array), and 4 is the reply type
     * handled below.
     */
    static public final int MSG_REGISTER_CLIENT = 1;
    static public final int MSG_UNREGISTER_CLIENT = 2;
    static public final int MSG_SET_INT_VALUE = 3;
    static public final int MSG_SET_STRING_VALUE = 4;
    /**
     * Holds the result of bindService. doUnbindhttpgetService checks it so that unbinding happens
     * at most once.
     */
    public boolean mhttpgetIsBound = false;
    /**
     * Replies from the service arrive here. The Handler is created with the activity, on the
     * thread that builds it, so handleMessage can update the views directly.
     */
    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
    public Messenger mService_callingcard_dailer = null;

    /**
     * Each reply closes the progress box, then branches on the "requestid" string, which echoes
     * the Cmd_ID sent in arg1.
     */
    public class httpClientHandler_dailer extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_STRING_VALUE) {
                // These values are read only for the log line below.
                String balance = msg.getData().getString("balance");
                String charge = msg.getData().getString("charge");
                String requestid = msg.getData().getString("requestid");
                String rate = msg.getData().getString("rate");
                String areacode = msg.getData().getString("areacode");
                String min = msg.getData().getString("min");

                String errorcode = msg.getData().getString("errorcode");
                String newAccount = msg.getData().getString("newAccount");

                // password and pin are masked so they never reach the log
                Log.d(THIS_FILE, "testhttp getresult result    Balance $" + balance + "  Charge $" + charge
                        + "  requestid-" + requestid + "  Min.Rate-" + rate + "  AreaName-" + areacode
                        + "  MaxTalkTime-" + min + "  ErrorCode-" + errorcode + "  password-***"
                        + "  NewAccount-" + newAccount + "  Requested Pin-***");
                //...更新ui操作
                Log.d(THIS_FILE, "handleMessage result ErrorCode :"+errorcode);
                // Dismissed before branching, because Send_GetGroupDessa and Send_SetGroupDessa
                // each open the progress box and rely on their reply to close it.
                CustomProgress.dimiss();
                // Save result: RetCode and RetMessage keep the defaults "-1" and "Failed" when the
                // reply cannot be parsed. Both branches show RetMessage in a MsgErrorshowDialog.
                if (msg.getData().getString("requestid").equals("200032")) {
                    String str = msg.getData().getString("str1");
                    Log.d(THIS_FILE, ">MSG_VALBETOR_SetGroupDessa str:"+str);
                    String RetCode = "-1";
                    String RetMessage = "Failed";
                    try {
                        JSONObject json_data = new JSONObject(str);

                        if (!json_data.isNull("RetCode")) RetCode = json_data.getString("RetCode");
                        if (!json_data.isNull("RetMessage")) RetMessage = json_data.getString("RetMessage");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ((RetCode != null) && RetCode.equalsIgnoreCase("00")) {
                        MsgErrorshowDialog finssto = new MsgErrorshowDialog(greetinggroup.this, RetMessage, 1001);
                        finssto.getWindow();
                        finssto.show();
                    }
                    else {
                        MsgErrorshowDialog finssto = new MsgErrorshowDialog(greetinggroup.this, RetMessage, 1001);
                        finssto.getWindow();
                        finssto.show();
                    }
                    return ;
                }
                // Department list: the Depts array under GroupListJson is cached as "Depts-" plus
                // the group id. The reply's own GroupID is used when present, otherwise g_GroupID.
                // If parsing fails, GroupID may stay "1", but RetCode also stays "-1", so nothing
                // is stored.
                if (msg.getData().getString("requestid").equals("200020")) {
                    String str = msg.getData().getString("str1");
                    Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req str:"+str);
                    String RetCode = "-1";
                    String RetMessage = "Failed";
                    String GroupID = "1";
                    JSONArray DeptsJson = null;
                    try {
                        JSONObject json_data = new JSONObject(str);

                        if (!json_data.isNull("RetCode")) RetCode = json_data.getString("RetCode");
                        if (!json_data.isNull("RetMessage")) RetMessage = json_data.getString("RetMessage");
                        if (!json_data.isNull("GroupID")) GroupID = json_data.getString("GroupID");   //服务器返回的。
                        else GroupID = g_GroupID;   //我自定义的，可以避免有时服务器没有返回GroupID返回的。
                        if (!json_data.isNull("GroupListJson")) {
                            JSONObject jsonarr = json_data.getJSONObject("GroupListJson");
                            if (!jsonarr.isNull("Depts")) DeptsJson = jsonarr.getJSONArray("Depts");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ((RetCode != null) && RetCode.equalsIgnoreCase("00")) {
                        // An empty or missing Depts array leaves the cache unchanged, so the next
                        // connection asks for the list again.
                        if ((DeptsJson == null) || (DeptsJson.length() == 0)) return;
                        prefProviderWrapper.setPreferenceStringValue("Depts-"+GroupID, DeptsJson.toString());
                    }
                    return;
                }
                // Group settings: the four header fields are assigned as soon as they parse, even
                // when RetCode later turns out not to be "00".
                if (msg.getData().getString("requestid").equals("200031")) {
                    String str = msg.getData().getString("str1");
                    Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupDessa str:"+str);
                    String RetCode = "-1";
                    String RetMessage = "Failed";
                    JSONArray DessaJson = null;
                    try {
                        JSONObject json_data = new JSONObject(str);
                        if (!json_data.isNull("DessaNo")) DessaNo = json_data.getString("DessaNo");
                        if (!json_data.isNull("RecPhoneNo")) RecPhoneNo = json_data.getString("RecPhoneNo");
                        if (!json_data.isNull("RecPWD")) RecPWD = json_data.getString("RecPWD");
                        if (!json_data.isNull("DessaName")) DessaName = json_data.getString("DessaName");

                        if (!json_data.isNull("RetCode")) RetCode = json_data.getString("RetCode");
                        if (!json_data.isNull("RetMessage")) RetMessage = json_data.getString("RetMessage");
                        if (!json_data.isNull("Dessa")) DessaJson = json_data.getJSONArray("Dessa");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On success the header views are filled first. If the reply has no Dessa
                    // rows, the method returns there, leaving both the table and the "Dessa-"
                    // cache unchanged.
                    if ((RetCode != null) && RetCode.equalsIgnoreCase("00")) {
                        TextView dessanotextview =  (TextView)(findViewById(R.id.dessano));
                        TextView dessatextview =  (TextView)(findViewById(R.id.groupdessa));
                        TextView PWDnotextview =  (TextView)(findViewById(R.id.recordpwd));
                        TextView phonenotextview =  (TextView)(findViewById(R.id.recordgreeting));
                        dessanotextview.setText(DessaNo);
                        dessatextview.setText(DessaName);
                        PWDnotextview.setText(RecPWD);
                        phonenotextview.setText(RecPhoneNo);

                        if ((DessaJson == null) || (DessaJson.length() == 0)) return;
                        // This cached copy is what the restore button rebuilds from later.
                        prefProviderWrapper.setPreferenceStringValue("Dessa-"+g_GroupID, DessaJson.toString());

                        // Builds the table the same way restore does: ten default rows indexed by
                        // ShortCode, each overwritten by the reply entry with the matching numeric
                        // ShortCode.
                        ArrayList<HashMap<String, Object>> temppersonList = new ArrayList<HashMap<String, Object>>();
                        temppersonList.clear();
                        for (int i = 0; i < 10; i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("showsettings", "N");
                            map.put("ShortCode", ""+i);
                            map.put("TransferNos", "");
                            map.put("Duration", "");
                            map.put("Enable", "N");
                            temppersonList.add(map);
                        }

                        for (int i = 0; i < DessaJson.length(); i++) {
                            try {
                                JSONObject json_data = DessaJson.getJSONObject(i);
                                String Duration = "";
                                if (!json_data.isNull("Duration")) Duration = json_data.getString("Duration");

                                String Enable = null;
                                if (!json_data.isNull("Enable")) Enable = json_data.getString("Enable");

                                String ShortCode = "";
                                if (!json_data.isNull("ShortCode")) ShortCode = json_data.getString("ShortCode");

                                String TransferNos = null;
                                if (!json_data.isNull("TransferNos")) TransferNos = json_data.getString("TransferNos");

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("showsettings", "N");
                                map.put("ShortCode", ShortCode);
                                map.put("TransferNos", TransferNos);
                                map.put("Duration", Duration);
                                map.put("Enable", Enable);
                                try
                                {
                                    int ipos = Integer.parseInt(ShortCode);

                                    temppersonList.remove(ipos);
                                    temppersonList.add(ipos, map);
                                }
                                catch(NumberFormatException nfe)
                                {}
                            }
                            catch (JSONException je) {
                                Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupDessa JSONException:"+je);
                                je.printStackTrace();
                            }
                        }
                        // Replaces the table contents in place and redraws every row.
                        personList.clear();
                        personList.addAll(temppersonList);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        MsgErrorshowDialog finssto = new MsgErrorshowDialog(greetinggroup.this, RetMessage, 1001);
                        finssto.getWindow();
                        finssto.show();
                    }
                }

            }
            else {
                // Message types other than 4 go to the base Handler.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Binds through the application context, with BIND_AUTO_CREATE starting the service if needed.
     * The returned flag records whether binding was accepted; the connection itself arrives later
     * in onServiceConnected.
     */
    public void doBindhttpgetService() {
        Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
        mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
    }

    /**
     * Sends the unregister message first, while the service Messenger is still usable, then
     * unbinds and clears the flag. A second call does nothing because the flag is already false.
     */
    public void doUnbindhttpgetService() {
        Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            if (mService_callingcard_dailer != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg);
                }
                catch (RemoteException e) {}
            }
            if ((mConnection_callingcard_http != null) && (mhttpgetIsBound == true)) {
                getApplicationContext().unbindService(mConnection_callingcard_http);
            }
            mhttpgetIsBound = false;
        }
    }

    /**
     * Sends a request only after both binding and connection have happened; otherwise it is
     * dropped silently, leaving any progress box shown by the caller open. The reply comes back to
     * httpdailerMessenger as message type 4.
     */
    private void sendMessageToService(int Cmd_ID, String [] msgarr) {
        if (mhttpgetIsBound && (mService_callingcard_dailer != null)) {
            try {
                Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, Cmd_ID, 0, msgarr);
                msg.replyTo = httpdailerMessenger;
                mService_callingcard_dailer.send(msg);
            }
            catch (RemoteException e) {}
        }
    }

    /**
     * Sends the edited table together with the header values from the last 200031 reply. Argument
     * order: URL string, phone, UDID, app name, language/currency, session token, DessaNo,
     * DessaName, RecPWD, then the rows as a JSON string.
     */
    public void Send_SetGroupDessa (String strPhoneNo, String UDID, String AppName, JSONArray RetJson) {
        if ((DessaNo == null) || (DessaNo.length() == 0)) return;
        if ((DessaName == null) || (DessaName.length() == 0)) return;
        if ((RecPWD == null) || (RecPWD.length() == 0)) return;

        // The progress box is shown only after the three guards pass, so an early return leaves
        // nothing open.
        CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
        String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
        String getarr[] = new String[] {getResources().getString(R.string.httpurl_str_othe),
                strPhoneNo, UDID, AppName, Concast.GetLanAndCurrency(), sessionToken, DessaNo, DessaName, RecPWD, RetJson.toString()};
        Log.d(THIS_FILE, "Send_SetGroupDessa getarr:"+getarr);
        sendMessageToService (200032, getarr);
    }

    /**
     * Uses a ten-slot array of which only the first six are filled; slots 6 to 9 stay null.
     */
    public void Send_GetGroupDessa (String strPhoneNo, String UDID, String AppName) {
        CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
        String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
        String getarr[] = new String[10];
        getarr[0] = getResources().getString(R.string.httpurl_str_othe);
        getarr[1] = strPhoneNo;
        getarr[2] = UDID;
        getarr[3] = AppName;
        getarr[4] = Concast.GetLanAndCurrency();
        getarr[5] = sessionToken;
        Log.d(THIS_FILE, "MSG_VALBETOR_GetSettlement getarr:"+ getarr);
        sendMessageToService (200031, getarr);
    }


    /**
     * Unlike the other two requests, this one shows no progress box. It sends the group id in slot
     * 5 where the others send the session token.
     */
    public void GroupPhoneList_req (String strPhoneNo,  String UDID, String AppName, String GroupID) {
        String getarr[] = new String[10];
        getarr[0] = getResources().getString(R.string.httpurl_str_othe);
        getarr[1] = strPhoneNo;
        getarr[2] = UDID;
        getarr[3] = AppName;
        getarr[4] = Concast.GetLanAndCurrency();
        getarr[5] = GroupID;
        Log.d(THIS_FILE, "GroupPhoneList_req getarr:"+ getarr);
        sendMessageToService (200020, getarr);
    }

    /**
     * Flattens every department's Phones into one list, one map per phone that has a PhoneExt,
     * each tagged with its DeptName. Null or empty input returns null. A top-level parse error is
     * thrown to the caller, while a bad department or phone entry is logged and skipped.
     */
    public ArrayList<HashMap<String, Object>> SetChannels( String strJsonstring, String matchstring) throws JSONException {
        if ((strJsonstring == null) || (strJsonstring.length() == 0)) return null;
        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels matchstring:" + matchstring);
        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels jsonstring:" + strJsonstring);
        HashMap<String, String> selectedmap = new HashMap<String, String>();
        if (matchstring != null) {
            // Splits on bare commas with no trimming. So "801,805" selects 801 and 805, but "801,
            // 805" stores " 805", which does not match an extension of "805".
            String[] sArray = matchstring.split(",");   //用，分割
            for (int i = 0; i < sArray.length; i++) {
                selectedmap.put(sArray[i], sArray[i]);
            }
        }
        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels selectedmap:" + selectedmap);

        JSONArray jsonarray = new JSONArray(strJsonstring);   //转换为JSON
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
        listData.clear();
        for (int i1 = 0; i1 < jsonarray.length(); i1++) {
            String DeptName = "";
            try {
                JSONObject json_data = jsonarray.getJSONObject(i1);
                if (!json_data.isNull("DeptName")) DeptName = json_data.getString("DeptName");

                JSONArray Phones = null;
                if (!json_data.isNull("Phones")) Phones = json_data.getJSONArray("Phones");
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels DeptName:" + DeptName);
                for (int j = 0; (Phones != null) && (j < Phones.length()); j++) {
                    try {
                        HashMap<String, Object> map1 = new HashMap<String, Object>();
                        JSONObject json_data_phones = Phones.getJSONObject(j);
                        String PhoneNo = "";
                        if (!json_data_phones.isNull("PhoneNo"))
                            PhoneNo = json_data_phones.getString("PhoneNo");

                        String PhoneName = "";
                        if (!json_data_phones.isNull("PhoneName"))
                            PhoneName = json_data_phones.getString("PhoneName");

                        String PhoneAlias = "";
                        if (!json_data_phones.isNull("PhoneAlias"))
                            PhoneAlias = json_data_phones.getString("PhoneAlias");

                        String PhoneExt = "";
                        if (!json_data_phones.isNull("PhoneExt"))
                            PhoneExt = json_data_phones.getString("PhoneExt");

                        String PhonePic = "";
                        if (!json_data_phones.isNull("PhonePic"))
                            PhonePic = json_data_phones.getString("PhonePic");

                        String ShowFlag = "";
                        if (!json_data_phones.isNull("ShowFlag"))
                            ShowFlag = json_data_phones.getString("ShowFlag");

                        // Phones without an extension are left out of the picker entirely.
                        if ((PhoneExt == null) || (PhoneExt.length() == 0)) continue;

                        // For example, with matchstring "801,805" and phones with extensions 801
                        // and 802, the first is marked "Y" and the second "N".
                        if (selectedmap.get(PhoneExt) != null) map1.put("selected", "Y");
                        else map1.put("selected", "N");


                        map1.put("DeptName", DeptName);
                        map1.put("PhoneNo", PhoneNo);
                        map1.put("PhoneName", PhoneName);
                        map1.put("PhoneAlias", PhoneAlias);
                        map1.put("PhoneExt", PhoneExt);
                        map1.put("PhonePic", PhonePic);
                        map1.put("ShowFlag", ShowFlag);
                        // Every entry starts with showcontent "0".
                        map1.put("showcontent", "0");
                        listData.add(map1);
                    } catch (JSONException je) {
                        Log.d(THIS_FILE, ">SetChannels JSONException:" + je);
                        je.printStackTrace();
                    }
                }
            }
            catch (JSONException je) {
                Log.d(THIS_FILE, ">SetChannels JSONException:" + je);
                je.printStackTrace();
            }
        }
        return listData;
    }

}
