/*
 * Plays the incoming-call alert, meaning the ringtone and/or vibration, and puts the audio state
 * back when it stops. ring() reads the "vibrate" and "ring" switches from preferences. It saves
 * the current audio mode and speakerphone state, then starts a VibratorThread and/or a
 * RingerThread depending on the system ringer mode, the ring volume and those switches. stopRing()
 * interrupts both threads and restores the saved mode. updateRingerMode() re-applies the current
 * ringer mode to an alert already in progress. The thread fields are changed only inside
 * synchronized(this), and a null field means that thread is not running.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.Valbetor.models.CallerInfo;

/**
 * Manage ringer and vibration
 */
public class Ringer {

	public final static String THIS_FILE = "Ringer";
	public static final int PAUSE_LENGTH = 1000;
	/**
	 * Length of each vibration pulse in milliseconds. The vibrator thread sleeps twice this long,
	 * so pulses and pauses alternate at one second each.
	 */
	public static final int VIBRATE_LENGTH = 1000;

	/* Audio mode read when ringing starts or the ringer mode is updated */
	public int g_currentAudioMode = AudioManager.MODE_NORMAL;
	
	public Context context;
	public Ringtone ringtone = null;

	public Vibrator vibrator;
	public VibratorThread vibratorThread = null;
	public RingerThread ringerThread = null;
	
	/**
	 * Speakerphone state saved when ringing starts. stopRinger turns the speaker off only if it
	 * was off at that moment.
	 */
	public boolean get_speack_on_status_old = false;
	public Uri customRingtoneUri;
	public String vibrate = "1" ;//震动功能 1 开启 0 关闭
	public String ring = "1" ;//响铃功能 1 开启 0 关闭
	public PreferencesProviderWrapper ProviderWrapper;
	
	public Ringer(Context ctxt) {
		context = ctxt;
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void ring(String remoteContact, String ringtoneUri) {
		Log.e(THIS_FILE, "==> ring() called...");
		//读取震动和响铃开关
		ProviderWrapper = new PreferencesProviderWrapper(context);
		//震动功能 1 开启 0 关闭
		vibrate = ProviderWrapper
				.getPreferenceStringValue("vibrate", "1");
		//响铃功能 1 开启 0 关闭
		ring = ProviderWrapper
				.getPreferenceStringValue("ring", "1");
		Log.e(THIS_FILE, "==> ring ring:"+ring);
		Log.e(THIS_FILE, "==> ring vibrate:"+vibrate);
		// This lock is shared with stopRing and updateRingerMode, so a thread field is checked and
		// assigned as one step.
		synchronized (this) {
			AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

			/* choose tone/mode */
			ringtone = getRingtone(remoteContact, ringtoneUri);
			// Saved before the mode is switched to MODE_RINGTONE, so that stopRinger can restore
			// it.
			g_currentAudioMode = audioManager.getMode();
			get_speack_on_status_old = audioManager.isSpeakerphoneOn();

			Log.e(THIS_FILE, "Starting ringer g_currentAudioMode:"
					+ g_currentAudioMode);

			int ringerMode = audioManager.getRingerMode();
			// In silent mode no thread is started, so isRinging stays false.
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.e(THIS_FILE, "skipping ring and vibrate because profile is Silent");
				return;
			}
			
			// 系统设置来电震动或处于震动模式，且震动开关打开时启动震动
			int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			Log.d(THIS_FILE,"v="+vibrateSetting+ " rm="+ringerMode);
			// A non-null thread means one is already running, so repeated calls never start a
			// second vibrator.
			if (vibratorThread == null
					&& (vibrateSetting == AudioManager.VIBRATE_SETTING_ON ||
							ringerMode == AudioManager.RINGER_MODE_VIBRATE) 
					&& vibrate.equals("1")) {//震动功能 1 开启 0 关闭
				vibratorThread = new VibratorThread();
				Log.e(THIS_FILE, "Starting vibrator...");
				vibratorThread.start();
			}

			// This test comes after the vibration decision, so in vibrate mode, or with ring
			// volume 0, vibration still runs while the tone is skipped.
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || 
					audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0 ) {
				Log.e(THIS_FILE, "skipping ring because profile is Vibrate OR because volume is zero");
				return;
			}

			// RingtoneManager may return null for a URI it cannot use. In that case only
			// vibration, if it was started, goes on.
			if (ringtone == null) {
				Log.e(THIS_FILE, "No ringtone available - do not ring");
				return;
			}
			
			Log.e(THIS_FILE, "Starting ring with " + ringtone.getTitle(context));

			if (ringerThread == null && ring.equals("1")) {//响铃功能 1 开启 0 关闭
				ringerThread = new RingerThread();
				Log.e(THIS_FILE, "Starting ringer...");
				// The mode is switched just before the thread starts. stopRinger undoes this using
				// g_currentAudioMode.
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringerThread.start();
			}
		}
	}

	// Getter
	public boolean isRinging() {
		// Either thread counts. For example, vibrate mode with no tone still returns true.
		return (ringerThread != null || vibratorThread != null);
	}


	/**
	 * Each stop method checks its thread for null, so calling this with nothing running only logs.
	 */
	public void stopRing() {

		synchronized (this) {
			Log.e(THIS_FILE, "==> stopRing() called...");
			stopVibrator();
			stopRinger();
		}

	}

	private void stopRinger() {


		Log.e("Ringer","stopRinger .....");
		if (ringerThread != null) {
			AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

			// The interrupt wakes the thread from sleep. The join waits at most 250 ms, so the
			// thread may still be finishing when this returns.
			ringerThread.interrupt();
			try {
				ringerThread.join(250);
			}
			catch (InterruptedException e) {
				// Nothing to do ...
			}
			
			if(get_speack_on_status_old==false)
			{
				audioManager.setSpeakerphoneOn(false);
			}
			audioManager.setMode(g_currentAudioMode);

			Log.e("Ringer","stopRinger  g_currentAudioMode:"+g_currentAudioMode);
			// Clearing the field lets a later ring() or updateRingerMode() start a new ringer
			// thread.
			ringerThread = null;
		}
	}

	private void stopVibrator() {
		if (vibratorThread != null) {
			vibratorThread.interrupt();
			try {
				vibratorThread.join(250);
			}
			catch (InterruptedException e) {
				// Nothing to do ...
			}
			vibratorThread = null;
		}
	}

	/**
	 * Re-evaluates a running alert after the system ringer mode changes, using the switches read
	 * by the last ring(). Silent stops both threads. Vibrate stops only the tone and may start
	 * vibration. Normal mode with a nonzero volume restarts the tone if it is missing.
	 */
	public void updateRingerMode() {
		AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));


		synchronized (this) {
			int ringerMode = audioManager.getRingerMode();
			g_currentAudioMode = audioManager.getMode();

			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				stopRing();
				return;
			}

			// 系统设置来电震动或处于震动模式，且震动开关打开时启动震动
			int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			if (vibratorThread == null
					&& (vibrateSetting == AudioManager.VIBRATE_SETTING_ON ||
							ringerMode == AudioManager.RINGER_MODE_VIBRATE) 
					&& vibrate.equals("1")) {//震动功能 1 开启 0 关闭
				vibratorThread = new VibratorThread();
				vibratorThread.start();
			}

			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || 
					audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0 ) {
				stopRinger();
				return;
			}

			if (ringerThread == null && ring.equals("1")) {//响铃功能 1 开启 0 关闭
				ringerThread = new RingerThread();
				Log.e(THIS_FILE, "Starting ringer...");
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringerThread.start();
			}
		}
	}
	
	public class VibratorThread extends Thread {
		private VibratorThread() {
		}

		@Override
		public void run() {
			try {
				while (true) {
					// vibrate() returns at once, so the 2000 ms sleep covers the 1000 ms pulse
					// plus a 1000 ms gap.
					vibrator.vibrate(VIBRATE_LENGTH);
					Thread.sleep(2 * VIBRATE_LENGTH);
				}
			} catch (InterruptedException e) {
				Log.e(THIS_FILE, "Vibrator thread interrupt");
			} finally {
				// Runs on interrupt as well, cutting off a pulse that is still in progress.
				vibrator.cancel();
			}
			Log.e(THIS_FILE, "Vibrator thread exiting");
		}
	}

	public class RingerThread extends Thread {
		public boolean play = true;
		public long frist_press = 0;

		private RingerThread() {
		}

		/**
		 * Clearing play ends the loop at its next check, which comes after the current playback
		 * finishes.
		 */
		public void stopring()
		{
			play = false;
			if(ringtone!=null)
			{
				if(ringtone.isPlaying())
				{
				}
			}
		}

		@Override
		public void run() {
			frist_press = System.currentTimeMillis();
			try {
				while (play) {
					// 没有铃声时直接结束线程
					if(ringtone==null)
					{
						return;
					}
					ringtone.play();
					boolean stillPlaying = ringtone.isPlaying();
					// Polls isPlaying every 100 ms until the tone ends. After a further 100 ms
					// pause, the outer loop plays it again.
					while (stillPlaying) {
						Log.e(THIS_FILE,"isPlaying:"+ringtone.isPlaying());
						Thread.sleep(100);
						if(ringtone!=null)
						{
							stillPlaying = ringtone.isPlaying();
						}
						else
						{
							stillPlaying=false;
						}
					}
					Thread.sleep(100);

				}
				
			} catch (InterruptedException e) {
				Log.e(THIS_FILE, "Ringer thread interrupt");

			} finally {
				// Stops the tone whether the loop ended by interrupt or by the play flag.
				if(ringtone!=null)
				{
					ringtone.stop();
				}
			}			
			Log.e(THIS_FILE, "Ringer thread exiting");
		}
	}

	
	/**
	 * Starts from the URI passed in. It is replaced by the contact's own ringtone only when the
	 * caller resolves to an existing contact that has one.
	 */
	private Ringtone getRingtone(String remoteContact, String ringtoneUri) {
		Uri defaultRintoneUri = Uri.parse(ringtoneUri);

		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context,
				remoteContact);
		if (callerInfo != null && callerInfo.contactExists) {
			if (callerInfo.contactRingtoneUri != null) {
				Log.e(THIS_FILE, "Found ringtone for " + callerInfo.name);
				defaultRintoneUri = callerInfo.contactRingtoneUri;
			}
		}

		return RingtoneManager.getRingtone(context, defaultRintoneUri);
	}
	
}
