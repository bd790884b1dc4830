/*
 * Handles Firebase Cloud Messaging pushes for the SIP phone app and turns them into notifications,
 * SIP service start-up and account re-register broadcasts. A data payload supplies the message
 * text, sound file and message type (the keys vscmessage, vscmessagesoundfile and vscmessagetype),
 * while a notification-only payload is handled as a RING call. generateNotification routes each
 * push by its type. DROP returns without showing anything. RING and VIDEO are debounced, start
 * SipService if needed and schedule delayed re-register broadcasts. Every other type shows a
 * message notification. The static context, rev_gcm_time and mHandler fields carry state across
 * pushes and into the delayed runnables.
 */
package com.Valbetor.java;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.Valbetor.R;
import com.Valbetor.service.SipService;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.incall_main_wait;
import com.Valbetor.ui.startup;
import com.Valbetor.ui.vschome;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    /**
     * Set on every received message; read by handleNow and by ResendRegiter's runnable, which
     * skips its broadcast while this is still null.
     */
    public static Context context;
    public static String lastmisscallinfo = "";
    /**
     * Created lazily by the first ResendRegiter call on its own HandlerThread and reused
     * afterwards, so delayed re-register runnables run off the main thread.
     */
    public static Handler mHandler;
    /**
     * Time in milliseconds of the last accepted RING or VIDEO push; starting at 0 lets the first
     * call push pass the 6-second check.
     */
    public static long rev_gcm_time=0;

    public  static  int				GCM_NOTIFY_ID = 10011;


    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Must be assigned before handleNow, which builds its PreferencesProviderWrapper from this
        // static field rather than from this.
        context = this;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            handleNow(remoteMessage);
            return;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification---------------------------------------- Body: " + remoteMessage.getNotification().getBody());
            // Notification-only messages are treated as an incoming call, using a fixed message,
            // sound file and the RING type.
            generateNotification(this, "tel:852xxxxxx", "ring3.mp3", "RING");
        }
    }

    /**
     * Called when the token is refreshed; the new token is stored in the preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        PreferencesProviderWrapper mPreferencesProvider = null;
        mPreferencesProvider = new PreferencesProviderWrapper(this);
        // The refreshed token is persisted under the "registrationId" preference key.
        mPreferencesProvider.setPreferenceStringValue("registrationId", token);

    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a job that runs MyJobService, identified by the given tag, and hands it to the
        // dispatcher.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Reads the data payload and shows a notification for it.
     */
    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");

        Map<String, String> data = remoteMessage.getData();
        String msg = data.get("vscmessage");
        Log.i(TAG, "Received message:" + msg);

        PreferencesProviderWrapper mPreferencesProvider = new PreferencesProviderWrapper(context);
        String extensionnumber = mPreferencesProvider.getPreferenceStringValue("username", "");
        if ((msg !=null) && ((extensionnumber!=null) && (extensionnumber.length()>0))){
        }

        // Missing keys arrive as null; generateNotification replaces a null message with an empty
        // one, and a null type falls through to the plain message branch.
        generateNotification(this, msg, data.get("vscmessagesoundfile"), data.get("vscmessagetype"));
    }

    /**
     * Logs the token; nothing is sent.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer token: " + token);
    }

    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload returns null on unparseable input instead of throwing
        // ParseException, and ignores any text after a successful match.
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

    public static void AddMissCallHistory(String s, Context context) {
    }

    public static int SendNotifToHome_miss_call(String registerstatue, String body, Context context) {
        Log.d(TAG, "SendNotifToHome_miss_call" + " registerstatue:" + registerstatue + " body:" + body);
        // Broadcasts the register state and body with the type fixed to "misscall"; the method
        // returns 0 in every case.
        Intent i1 = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        i1.putExtra("statue", registerstatue);
        i1.putExtra("type", "misscall");
        i1.putExtra("body", body);

        context.sendBroadcast(i1);

        return 0;
    }

    public static void getmisscall(Context mcontext) {
    }

    /**
     * Posts a re-register broadcast after timeout milliseconds and first sets the reqregisteracc
     * preference. Only a timeout of exactly 4500 adds the resend extra, and the callers in this
     * class pass 100 and 3500.
     */
    public static void ResendRegiter(final int timeout){
        Runnable r = new Runnable() {
            public void run() {
                Intent intent = new Intent("com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                if (context != null) {
                    if (timeout==4500)
                        intent.putExtra("resend", "1");
                    PreferencesProviderWrapper mPreferencesProvider = null;
                    mPreferencesProvider = new PreferencesProviderWrapper(context);
                    mPreferencesProvider.setPreferenceStringValue("reqregisteracc","1");
                    context.sendBroadcast(intent);
                }
                Log.e(TAG, " ResendRegiter  ACTION_SIP_ACCOUNT_RE_REGISTER timeout  = "+timeout +" context:" + context);
            }
        };
        if (mHandler ==null){
            HandlerThread t = new HandlerThread("handler_thread_for getbalance");
            t.start();
            mHandler = new Handler(t.getLooper());
        }

        mHandler.postDelayed(r, timeout);
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE leaves the list unbounded; the match is on SipService's fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.Valbetor.service.SipService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void StartService(Context context){
        Log.d(TAG, "onCreate  GetPhoneBook.context:" + context);
        // The intent is stored in SipHome.serviceIntent, and the start runs on a separate thread
        // that synchronizes on that same intent.
        SipHome.serviceIntent = new Intent(context, SipService.class);
        SipHome.serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Thread th = new Thread("StartSip") {
            @Override
            public void run() {
                synchronized (SipHome.serviceIntent) {
                    context.startService(SipHome.serviceIntent);

                }
            }
        };
        th.start();
    }
    @SuppressLint("NewApi")
    public static void generateNotification( Context context,String Msg, String vscmessagesoundfile, String vscmessagetype) {
        Log.e(TAG, " vsc phone The received  ------------***msg = " + Msg + " vscmessagesoundfile:" + vscmessagesoundfile + " vscmessagetype:" + vscmessagetype);
        if (Msg == null){
            Msg ="";
        }
        PreferencesProviderWrapper mPreferencesProvider = new PreferencesProviderWrapper(context);
        String ringtone_switch = mPreferencesProvider.getPreferenceStringValue("ringtone_switch", "1");
        // Set on every call, before the message type is examined.
        mPreferencesProvider.setPreferenceStringValue("startgcm", "1");

        if ((ringtone_switch != null) && (ringtone_switch.equalsIgnoreCase("0"))) {

        }

        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.e(TAG, " vsc phone The------------------- received getRingerMode = " + mgr.getRingerMode());
        Log.e(TAG, " vsc phone The received getMode = " + mgr.getMode());
        NotificationManager notficationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, startup.class);
        // Tapping the notification opens the startup activity; FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing PendingIntent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder ncomp = new Notification.Builder(context);
        ncomp.setWhen(System.currentTimeMillis());
        ncomp.setAutoCancel(false);
        ncomp.setContentTitle(context.getString(R.string.app_name1));
        ncomp.setContentText(Msg);
        ncomp.setSmallIcon(R.drawable.icon50);
        ncomp.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon50));
        ncomp.setContentIntent(contentIntent);
        ncomp.setOngoing(true);
        ncomp.setShowWhen(true);
        ncomp.build();
        // The Notification is taken from getNotification; the object returned by build() above is
        // discarded.
        Notification notification = ncomp.getNotification();
        Log.e(TAG, " generateNotification  vscmessagetype:"+vscmessagetype);
        // ALERT is not a call type, so it also reaches the message branch below, which sets the
        // same sound again.
        if ((vscmessagetype != null) && vscmessagetype.equalsIgnoreCase("ALERT")) {

            notification.sound = Uri.parse("/sdcard/data/ring/comnetphonealert.mp3");
        }
        // DROP ends before any notification or broadcast.
        if ((vscmessagetype != null) && vscmessagetype.equalsIgnoreCase("DROP")) {
            getmisscall(context);
            return;
        }
        if ((vscmessagetype != null) && (vscmessagetype.equalsIgnoreCase("RING")
                || vscmessagetype.equalsIgnoreCase("VIDEO")

        )){
            // ignore repeated call pushes within 6 seconds
            if (System.currentTimeMillis() - rev_gcm_time <= 6000){
                // Reached when the gap is at most 6000 ms. For example, with a previous push at
                // 10000 ms, a push at 16000 is dropped and one at 16001 proceeds.
                Log.d(TAG, "  phone The received  rev_gcm_time  = " + rev_gcm_time +" System.currentTimeMillis():"+ System.currentTimeMillis());
                return;
            }

            Intent in = new Intent();
            in.putExtra("Callnumber", "");
            in.putExtra("calltype","gcm");
            in.setClass(context.getApplicationContext(), incall_main_wait.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "  phone The received  rev_gcm_time 111 = " + rev_gcm_time +" System.currentTimeMillis():"+ System.currentTimeMillis());

            // Updated only after the check passes, so dropped duplicates do not extend the
            // 6-second window.
            rev_gcm_time=System.currentTimeMillis();
            mPreferencesProvider.setPreferenceStringValue("reqregisteracc", "1");
            vschome.havestart = 0;
            boolean hasupregister = false;
            // If the service had to be started, a single re-register runs after 3.5 s to give it
            // time to come up. If it was already running, one re-register runs after 100 ms and
            // another after 3500 ms.
            boolean isRunning = isServiceRunning(context);
            if (!isRunning) {
                StartService(context);
                hasupregister = true;
            }
            if (hasupregister) {
                ResendRegiter(3500);
            } else {

                ResendRegiter(100);
                ResendRegiter(3500);
            }
            Log.e(TAG, " vsc phone The received  ACTION_SIP_ACCOUNT_RE_REGISTER RING  = " + Msg);
            GCM_NOTIFY_ID++;
            // Shows the incoming-call notification with the localized "youhaveacall" text rather
            // than the pushed message.
            MyNotificationManager.showNotification1(context,context.getString(R.string.youhaveacall));
            return;
        } else {
            notification.sound = Uri.parse("/sdcard/data/ring/comnetphonealert.mp3");
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();


            // In silent or vibrate mode, sets the gcmcall flag and broadcasts the re-register
            // immediately instead of through the delayed handler.
            if ((mgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) || (mgr.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                mPreferencesProvider.setPreferenceStringValue("gcmcall", "1");
                notification.sound = Uri.parse("/sdcard/data/ring/ring.mp3");
                Intent intent = new Intent("com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                Log.e(TAG, " RINGER_MODE_SILENT  ACTION_SIP_ACCOUNT_RE_REGISTER RING  = " + Msg);
                vschome.havestart = 0;
                context.sendBroadcast(intent);
                notification.sound = Uri.parse("");
            }
            GCM_NOTIFY_ID++;
            // Shows the pushed message text; a null message has already become empty.
            MyNotificationManager.showNotification2(context,Msg);

            return;
        }
    }
}
