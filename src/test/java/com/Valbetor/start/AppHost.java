package com.Valbetor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valbetor.service.Init_date_Service;
import com.Valbetor.service.SipService;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.stubs.XmppServer;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.more;
import java.io.IOException;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.utils.httpgetdataserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric, as a phone does it: the app's services run
 * when bound or started and end when stopped; started activities come up (a singleTask one that
 * runs already comes back to the front), a finished one hands its result to the activity that asked
 * for it (a tab's activity asks through its TabActivity), each Intent crossing as a copy; a
 * TabActivity's current tab is brought up and paused and resumed with it (Robolectric's TabHost only
 * records tabs); SMS are delivered; a file that isn't there decodes to no picture; the SIP server
 * knows the accounts the back end creates; the phone has a ring volume and a ringtone.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Screen> screens = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	public static class Screen {
		public final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int request;
		boolean resumed, visible;
		final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		ActivityController<? extends Activity> tab; // the tab resumed with it

		Screen(ActivityController<? extends Activity> controller, Activity caller, int request) {
			this.controller = controller;
			this.caller = caller;
			this.request = request;
		}

		public Activity activity() { return controller.get(); }
	}

	static XmppServer xmpp;

	/** Chat handles a test took out of use, kept reachable: a dropped one's finalize() closes the chat connection (a static) of a later test. */
	public static final List<Object> RETIRED = new ArrayList<>();

	/** The activity manager's note of the activity that asked for each start (a tab's activity asks through its parent): the result goes back to it. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		static final Map<Intent, Activity> askers = new WeakHashMap<>();

		@Override
		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int request, Bundle options) {
			if (target != null) askers.put(intent, target);
			return super.execStartActivity(who, thread, token, target, intent, request, options);
		}
	}

	/** A broadcast reaches a receiver only while it is registered (one unregistered after the send, its screen closed, doesn't get it), as on a phone. */
	@Implements(BroadcastReceiver.class)
	public static class Deliveries extends ShadowBroadcastReceiver {
		@RealObject BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				if (w.broadcastReceiver == real) {
					super.onReceive(context, intent, abort);
					return;
				}
		}
	}

	/**
	 * A path with no file there decodes to no picture (null), as on a phone; Robolectric's legacy
	 * graphics make a 100x100 one. The picker keeps Robolectric's choice of graphics mode.
	 */
	@Implements(value = BitmapFactory.class, shadowPicker = Pictures.Picker.class)
	public static class Pictures extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path) {
			return decodeFile(path, null);
		}

		@Implementation
		protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
			return path == null || !new File(path).isFile() ? null : ShadowBitmapFactory.decodeFile(path, options);
		}

		public static class Picker extends GraphicsShadowPicker<Object> {
			public Picker() { super(Pictures.class, ShadowNativeBitmapFactory.class); }
		}
	}

	/** One back-end operation posted as the request service posts it (to set up what a job needs). */
	public static JSONObject op(String name, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return new JSONObject(httpgetdataserver.post("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/" + name,
				sb.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded"));
	}

	/** Opens an account in the back end as registration does; returns VerifyNewPhone's reply (PhoneNo, SIPUser, SIPPWD). */
	public static JSONObject register(BackendServer backend, String cc, String phone) throws Exception {
		op("AddNewPhone_Reg", "p1", cc, "p2", phone);
		return op("VerifyNewPhone", "p1", cc, "p2", phone, "p3", backend.lastSmsCode(cc + phone), "p4", "udid");
	}

	public AppHost(BackendServer backend) {
		// the chat server at the app's own address, as the network has it (the start runner brings its own)
		if (xmpp == null) try { xmpp = new XmppServer(443).start(); } catch (IOException e) { System.err.println("chat server: " + e); }
		SipHome.xmpp_address1 = "";
		if (backend != null) backend.onAccountCreated = (user, pwd) -> { SipEngine.addUser(user, pwd); if (xmpp != null) xmpp.addAccount(user, pwd); };
		ContactsProviderStub.register();
		SipEngine.shutdown();
		// the phone's player: any sound it is given (the default ringtone, a call record) plays, 30 s long; the ring volume up
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		GetPhoneBook.GetAccountList(app);
		for (Class<? extends Service> c : List.of(httpgetdataserver.class, SipService.class, Init_date_Service.class)) service(c, new Intent(app, c));
	}

	/** The running instance of service class c (created, and made bindable, when it isn't running). */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> c, Intent intent) {
		ServiceController<? extends Service> s = services.get(c);
		if (s == null) {
			services.put(c, s = Robolectric.buildService(c, intent).create());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.get().onBind(intent));
		}
		return (T) s.get();
	}

	public boolean isRunning(Class<?> c) { return services.containsKey(c); }

	/** Whether the app has broadcast a matching intent (read from a copy, as the app's own threads add to the list). */
	public static boolean broadcast(Predicate<Intent> match) {
		for (Object i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray())
			if (i != null && match.test((Intent) i)) return true;
		return false;
	}

	/** The Intent that the More tab's grid entry with that title starts when tapped (a screen the app opens from there). */
	public static Intent fromMore(int title) {
		more tab = Robolectric.buildActivity(more.class).create().get();
		for (int i = 0; i < tab.listItem_db_grid.size(); i++)
			if (tab.getString(title).equals(tab.listItem_db_grid.get(i).title)) tab.mGriddbView.performItemClick(null, i, i);
		shadowOf(tab).getNextStartedActivity(); // Robolectric lists a start twice: both are taken
		return shadowOf(tab).getNextStartedActivityForResult().intent;
	}

	/** The services started so far (class names), in order. */
	public final List<String> started = new ArrayList<>();

	/** Launches an activity as the launcher does. */
	public Activity launch(Class<? extends Activity> c) {
		return launch(new Intent(app, c));
	}

	/** Launches the activity of intent (with its extras) as the launcher does. */
	public Activity launch(Intent intent) {
		open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
		step();
		return top();
	}

	public Activity top() { return screens.isEmpty() ? null : screens.get(screens.size() - 1).activity(); }

	/** What the user sees: the top activity, or its current tab's activity for a TabActivity. */
	public Activity shown() {
		Activity a = top();
		return a instanceof TabActivity ? tab(screens.get(screens.size() - 1)) : a;
	}

	/** Does the host's part until cond holds (true), or 10 s have passed (false). */
	public boolean await(BooleanSupplier cond) {
		return await(cond, 30000);
	}

	public boolean await(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			long t = System.currentTimeMillis();
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
			ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - t)); // the clock runs (step runs what falls due)
		}
	}

	/** One round of the host's part: main looper, services, activities. */
	public void step() {
		for (int round = 0; round < 20; round++) {
			tasksAndServices();
			idle();
			boolean busy = false;
			Intent it;
			while ((it = shadowOf(app).getNextStartedService()) != null) {
				busy = started.add(it.getComponent().getClassName());
				service(cls(it, Service.class), it).onStartCommand(it, 0, 1);
			}
			while ((it = shadowOf(app).getNextStoppedService()) != null) busy |= stop(cls(it, Service.class));
			for (Class<?> c : new ArrayList<>(services.keySet())) {
				if (shadowOf(services.get(c).get()).isStoppedBySelf()) busy |= stop(c);
			}
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			ShadowActivity.IntentForResult r;
			while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) started.add(r);
			while (top() == null && (it = shadowOf(app).getNextStartedActivity()) != null) started.add(new ShadowActivity.IntentForResult(it, -1, null));
			shadowOf(app).clearNextStartedActivities();
			Collections.reverse(started);
			for (ShadowActivity.IntentForResult s : started) busy |= open(s.intent, s.requestCode);
			for (int i = screens.size() - 1; i >= 0; i--) {
				if (i < screens.size() && screens.get(i).activity().isFinishing()) busy |= close(screens.get(i));
			}
			if (!screens.isEmpty()) {
				Screen t = screens.get(screens.size() - 1);
				if (!t.resumed) {
					t.controller.resume();
					if (!t.visible) t.controller.visible();
					t.resumed = t.visible = busy = true;
				}
				if (t.activity() instanceof TabActivity && tab(t).isFinishing()) t.activity().finish(); // a tab's finish() ends its TabActivity
			}
			if (!busy) return;
		}
	}

	/**
	 * Runs the main looper's due tasks until none is left, or only frames that each ask for the next
	 * one (a list's smooth scroll that never reaches its row): a phone draws those on between what else
	 * it does. Asking for a frame moves the clock on (Robolectric's vsync): two tasks in a row that did
	 * are such frames.
	 */
	private static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int frames = 0; frames < 2 && !main.isIdle(); ) {
			long t = SystemClock.uptimeMillis();
			main.runOneTask();
			frames = SystemClock.uptimeMillis() == t ? 0 : frames + 1;
		}
	}

	/** What ActivityManager tells: the task on top (this app's, or the launcher's) and the running services. */
	private void tasksAndServices() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top() != null ? top().getComponentName() : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> c : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, c);
			running.add(info);
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(List.of(task));
		shadowOf(am).setServices(running);
	}

	private boolean stop(Class<?> c) {
		ServiceController<? extends Service> s = services.remove(c);
		if (s != null) s.destroy();
		return s != null;
	}

	@SuppressWarnings("unchecked")
	private <T> Class<? extends T> cls(Intent it, Class<T> base) {
		try {
			return (Class<? extends T>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean open(Intent intent, int request) {
		Activity caller = Starts.askers.remove(intent);
		if (intent.getComponent() == null) return false; // another app's screen (browser, dialer...)
		Class<? extends Activity> c = cls(intent, Activity.class);
		int mode;
		try {
			mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!screens.isEmpty()) close(screens.get(screens.size() - 1)); // the task is cleared first
		for (int i = 0; mode == ActivityInfo.LAUNCH_SINGLE_TASK && i < screens.size(); i++) {
			Screen s = screens.get(i);
			if (s.activity().getClass() != c) continue;
			while (screens.get(screens.size() - 1) != s) close(screens.get(screens.size() - 1));
			s.controller.newIntent(copy(intent));
			return true;
		}
		Screen prev = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (prev != null && prev.resumed) pause(prev);
		Screen s = new Screen(Robolectric.buildActivity(c, copy(intent)), caller != null ? caller : prev == null ? null : prev.activity(), request);
		screens.add(s);
		s.controller.create().start().postCreate(null);
		return true;
	}

	/** The Intent as the other side gets it: a copy through a Parcel (extras cross as copies). */
	private static Intent copy(Intent intent) {
		if (intent == null) return null;
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Ends s; its result goes to the activity that started it for a result (cancelled if none was set). */
	private boolean close(Screen s) {
		screens.remove(s);
		if (s.caller != null && s.request >= 0 && !s.caller.isDestroyed()) {
			ShadowActivity sa = shadowOf(s.activity());
			shadowOf(s.caller).callOnActivityResult(s.request, sa.getResultCode(), copy(sa.getResultIntent()));
		}
		if (s.resumed) pause(s);
		for (ActivityController<? extends Activity> t : s.tabs.values()) t.stop().destroy();
		s.controller.stop().destroy();
		return true;
	}

	/** Pauses s, and the tab resumed with it (LocalActivityManager.dispatchPause). */
	private void pause(Screen s) {
		s.controller.pause();
		if (s.tab != null) s.tab.pause();
		s.resumed = false;
		s.tab = null;
	}

	/**
	 * Brings up the current tab's activity of screen s, s its parent, and resumes it while s is resumed
	 * (the tab left is paused): LocalActivityManager's part on a phone.
	 */
	private Activity tab(Screen s) {
		TabHost host = ((TabActivity) s.activity()).getTabHost();
		ShadowTabHost sh = Shadow.extract(host);
		TabHost.TabSpec spec = sh.getCurrentTabSpec();
		if (spec == null) return s.activity();
		ShadowTabHost.ShadowTabSpec ss = Shadow.extract(spec);
		Intent intent = ss.getContentAsIntent();
		ActivityController<? extends Activity> c = s.tabs.computeIfAbsent(host.getCurrentTabTag(), t -> {
			ActivityController<? extends Activity> a = Robolectric.buildActivity(cls(intent, Activity.class), intent);
			ReflectionHelpers.setField(Activity.class, a.get(), "mParent", s.activity());
			shadowOf(a.get()).setParent(s.activity());
			return a.create().start().postCreate(null);
		});
		if (s.resumed && s.tab != c) {
			if (s.tab != null) s.tab.pause();
			(s.tab = c).resume().visible();
		}
		return c.get();
	}

	/** Delivers an SMS to the phone (a GSM SMS-DELIVER PDU with a UCS-2 text). */
	public void deliverSms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String d = from.replaceAll("\\D", "");
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(d.length());
		pdu.write(0x91); // international number
		String padded = d.length() % 2 == 0 ? d : d + "F";
		for (int i = 0; i < padded.length(); i += 2) pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		step();
	}

	/** The visible texts of what is shown, one "[id] text" a line, then those of a showing dialog. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		Activity a = shown();
		if (a != top()) texts(top().getWindow().getDecorView(), sb);
		if (a != null) texts(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog --\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() == 0 ? t.getHint() : t.getText(); // an empty view shows its hint
			String p = picture(t.getCompoundDrawables()[0]);
			if (s != null && s.length() > 0 || v instanceof EditText) sb.append("[").append(name(v)).append("] ").append(s == null ? "" : s).append(p == null ? "" : " " + p).append("\n");
		}
		String image = v instanceof ImageView ? picture(((ImageView) v).getDrawable()) : null;
		if (image != null) sb.append("[").append(name(v)).append("] ").append(image).append("\n");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** "(picture WxH)" for a picture that a screen shows (a photo, a thumbnail); null for none and for the app's icons (at most 48 px). */
	private static String picture(Drawable d) {
		return d == null || d.getIntrinsicWidth() <= 48 && d.getIntrinsicHeight() <= 48 ? null : "(picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + ")";
	}

	private String name(View v) {
		try {
			return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The latest showing dialog of the activity shown or on top (a covered screen's dialogs are covered with it). */
	private Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Dialog d = all.get(i);
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && (!(c instanceof Activity) || c == top() || c == shown())) return d;
		}
		return null;
	}

	/** The view of what is shown (or of the showing dialog) with id name or visible text s. */
	public View find(String s) {
		Dialog d = dialog();
		View[] roots = d != null ? new View[] { d.getWindow().getDecorView() }
				: new View[] { shown().getWindow().getDecorView(), top().getWindow().getDecorView() };
		for (View root : roots) {
			View v = find(root, s);
			if (v != null) return v;
		}
		return null;
	}

	private View find(View v, String s) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (s.equals(name(v)) || v instanceof TextView && !(v instanceof EditText) && s.contentEquals(((TextView) v).getText())) return v; // a field is found by its id, not by what was typed
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), s);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Clicks the view with id name or text s, as a finger does: the tap goes to the nearest clickable
	 * view that holds it, or to the list of the row that holds it (nothing happens when there is none;
	 * one with no size can't be tapped).
	 */
	public void click(String s) {
		View v = find(s);
		if (v == null) throw new IllegalArgumentException("nothing shown is " + s);
		if (v.getWidth() == 0 || v.getHeight() == 0) throw new IllegalStateException(s + " has no size (" + v.getWidth() + "x" + v.getHeight() + " px): a finger can't tap it");
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		if (v.isClickable()) v.performClick();
		else if (v.getParent() instanceof AdapterView) { // a list row: the list takes the tap
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		step();
	}

	/** Picks row n of drop-down id as a finger does: a tap on it opens its list, a tap on the row chooses it. */
	public void pick(String id, int n) {
		click(id);
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View w = windows.get(i);
			int type = w.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) w.getLayoutParams()).type : 0;
			AdapterView<?> list = type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? list(w) : null;
			if (list == null) continue; // not a pop-up list
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (row == null) throw new IllegalArgumentException(id + "'s list shows no row " + n + " (" + list.getCount() + " rows)");
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
			step();
			return;
		}
		throw new IllegalArgumentException(id + " opens no list");
	}

	/** Swipes the list id until its row n (from 0) is the first one shown. */
	public void scroll(String id, int n) {
		View v = find(id);
		if (!(v instanceof AbsListView)) throw new IllegalArgumentException("no list " + id);
		((AbsListView) v).setSelection(n);
		step();
	}

	private AdapterView<?> list(View v) {
		if (v instanceof AdapterView) return (AdapterView<?>) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	public void type(String id, String text) {
		View v = find(id);
		if (!(v instanceof EditText)) throw new IllegalArgumentException("no text field " + id);
		((EditText) v).setText(text);
		step();
	}

	/** The back key, on the showing dialog of what is shown, else on what is shown (a dialog that its press opens takes the focus: the key is cancelled where it was pressed, as the phone does). */
	public void back() {
		Dialog d = dialog();
		android.view.Window.Callback a = d != null ? d : shown();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		android.view.KeyEvent up = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(d == null && dialog() != null ? android.view.KeyEvent.changeFlags(up, android.view.KeyEvent.FLAG_CANCELED) : up);
		step();
	}
}
