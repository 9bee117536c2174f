package com.welrora.smartwatch.music;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welrora.smartwatch.receiver.MusicReceiver;

/**
 * Keeps MusicReceiver registered for the players' track-change broadcasts while the music
 * function is on.
 */
public class MusicService extends Service {

	private MusicReceiver musicReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.music.metachanged");
		filter.addAction("com.android.music.playstatechanged");
		filter.addAction("com.htc.music.metachanged");
		filter.addAction("com.amazon.mp3.metachanged");
		musicReceiver = new MusicReceiver();
		registerReceiver(musicReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
			musicReceiver = null;
		}
		super.onDestroy();
	}
}
