/*
 * Shows a system dialog and plays a looping sound when a find-phone broadcast arrives, and stops
 * it again on request. For the open action, onStart registers FindReceiver for three actions. The
 * receiver then starts the alarm, sends a command through BtServicUtil and stops the alarm, or
 * stops the service. The receiver and onDestroy share mediaPlayer, audioManager and the static
 * volume, which holds the music-stream level saved before the alarm raised it.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.SystemNotificationTool;

import java.util.ArrayList;

/**
 * 查找手机服务
 */
public class FindService extends Service {
	/**
	 * Music-stream level read just before the alarm changes it; the close action writes it back.
	 */
	public static int volume = 0;
	public static String URISTR_DEFAULTSOUND = "content://settings/system/ringtone";
	public String TAG = "FindService";

	public FindReceiver mfFindReceiver = null;
	public MediaPlayer mediaPlayer = null;
	public AudioManager audioManager = null;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && intent.getAction() != null) {
			// Set for any intent that carries an action, not only the open one; onDestroy clears
			// it.
			SmartWatchApp.stopboolfind = true;
			if (intent.getAction().equals("android.intent.action.findid.isopen")) {
				if (mfFindReceiver != null) { // opened again: the earlier receiver goes first
					unregisterReceiver(mfFindReceiver);
				}
				mfFindReceiver = new FindReceiver();
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("android.intent.action.findid.isopen");
				localIntentFilter.addAction("android.intent.action.findid.colsemusic");
				localIntentFilter.addAction("android.intent.action.smartService.stop");
				registerReceiver(mfFindReceiver, localIntentFilter);

			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (mfFindReceiver != null) {
			unregisterReceiver(mfFindReceiver);
			mfFindReceiver = null;
		}
		// stop can throw when the player is not in a playable state; catching it lets release
		// still run.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;

		}

		// Cleared first, so the flag is already false when the stop-all broadcast goes out.
		SmartWatchApp.stopboolfind = false;
		Intent locIntent = new Intent("android.intent.action.stopboolallstop");
		sendBroadcast(locIntent);

	}

	public class FindReceiver extends BroadcastReceiver {

		private FindReceiver() {
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (paramIntent.getAction().equals(
					"android.intent.action.findid.isopen")) {// 查找手机开启
				// A repeated open broadcast while this flag is true does nothing, so no second
				// player starts over the first.
				if (!SmartWatchApp.FindingPhoneAlerting) {
					SmartWatchApp.FindingPhoneAlerting = true;

					SystemNotificationTool
							.showSystemDialogPhoneFound(paramContext);
					SharedPreferences settings = getSharedPreferences(
							SmartWatchApp.SHARED_PREFENCE, MODE_PRIVATE);

					String strURL = settings.getString(
							"preference_find_key_lingsheng", URISTR_DEFAULTSOUND);

					// An empty stored sound skips playback entirely, leaving only the dialog and
					// an untouched volume.
					if (!"".equals(strURL)) {
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// Saved before the change below so the close action can restore the user's
						// level.
						volume = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								100, 0);
						// audioManager is assigned before mediaPlayer, so whenever mediaPlayer is
						// non-null the close branch can use audioManager too.
						mediaPlayer = MediaPlayer.create(getBaseContext(),
								Uri.parse(strURL));
						// A chosen sound that can no longer be played (deleted) falls back the same way.
						if (mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(getBaseContext(), Uri.parse(URISTR_DEFAULTSOUND));
						}
						mediaPlayer.setLooping(true);
						mediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer arg0) {
										try {
											mediaPlayer.start();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
									}
								});

					}

				}
			} else if (paramIntent.getAction().equals(
					"android.intent.action.findid.colsemusic")) {// 结束查找手机
				// dest and cmds are parallel lists: one command paired with one empty destination,
				// sent before local playback stops.
				ArrayList<String> dest = new ArrayList<String>();
				ArrayList<String> cmds = new ArrayList<String>();
				cmds.add("0x9A");
				dest.add("");
				BtServicUtil.SendAllMsgs(dest, cmds, "findID", 0);
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					// Puts back the level saved at the open action; this runs only if a player was
					// created.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							volume, 0);
				}
			} else if (paramIntent.getAction().equals(
					"android.intent.action.smartService.stop")) {
				// Leads to onDestroy, which unregisters this receiver and releases the player.
				stopSelf();
			}
		}

	}

}
