/*
 * Collects now-playing metadata from music player broadcasts and sends album, artist and track to
 * the watch. onReceive reads each field from the first present of several extra keys, turns null
 * into an empty string and passes the values to doUpdate. doUpdate caches them in static fields
 * and, when any value differs, schedules sendTrackInfo on a shared timer 500 ms later.
 * sendTrackInfo sends the cached values with matching music sub-commands under "musicplayID" and
 * marks SmartWatchApp.isMuiscMetachangeToldWatch.
 */
package com.welrora.smartwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrora.service.BtServicUtil;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.WLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicReceiver extends BroadcastReceiver {
	private static final String TAG = MusicReceiver.class.getSimpleName();

	/**
	 * One timer serves the whole class, so every scheduled send runs on its single background
	 * thread.
	 */
	private static Timer trackChangeUpdateTimer = new Timer();
	private static TimerTask trackChangedUpdateTask;

	static Context mContext = null;
	private static String cachedArtist;
	private static String cachedAlbum;
	private static String cachedTrack;

	/**
	 * Update track info (used to build trackInfo notification)
	 */
	public static void doUpdate(final Context context, String artist,
			String album, String track) {
		// if there's any difference, update it
		if (!artist.equals(cachedArtist) || !album.equals(cachedAlbum)
				|| !track.equals(cachedTrack)) {
			// Cached fields start null and equals(null) is false, so the first call always
			// updates; an identical repeat does not.
			cachedArtist = artist;
			cachedAlbum = album;
			cachedTrack = track;

			// Cancelling the pending task collapses bursts: broadcasts 200 ms apart produce one
			// send, 500 ms after the last, carrying its values.
			if (trackChangedUpdateTask != null) {
				trackChangedUpdateTask.cancel();
			}

			class MyTimerTask extends TimerTask {

				@Override
				public void run() {

					sendTrackInfo();
				}
			}

			trackChangedUpdateTask = new MyTimerTask();
			trackChangeUpdateTimer.schedule(trackChangedUpdateTask, 500); // wait for track to stabilize
		}
	}

	public static String getAlbum() {
		return cachedAlbum;
	}

	public static String getArtist() {
		return cachedArtist;
	}

	public static String getTrack() {
		return cachedTrack;
	}

	// extras: album,artist,playing and track (bool and Strings)
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "action:" + intent.getAction());
		mContext = context;

		String artist = "";
		String track = "";
		String album = "";
		if (intent.hasExtra("playing"))	intent.getBooleanExtra("playing", false);
		
		// The first key present wins even if its value is null; the check below then turns null
		// into an empty string.
		if (intent.hasExtra("artist")) {
			artist = intent.getStringExtra("artist");
		} else if (intent.hasExtra("ARTIST_NAME")) {
			artist = intent.getStringExtra("ARTIST_NAME");
		} else if (intent.hasExtra("com.amazon.mp3.artist")) {
			artist = intent.getStringExtra("com.amazon.mp3.artist");
		}
		if(artist == null)artist = "";
		
		if (intent.hasExtra("track")) {
			track = intent.getStringExtra("track");
		} else if (intent.hasExtra("TRACK_NAME")) {
			track = intent.getStringExtra("TRACK_NAME");
		} else if (intent.hasExtra("com.amazon.mp3.track")) {
			track = intent.getStringExtra("com.amazon.mp3.track");
		}
		if(track == null)track = "";
		
		if (intent.hasExtra("album")) {
			album = intent.getStringExtra("album");
		} else if (intent.hasExtra("ALBUM_NAME")) {
			album = intent.getStringExtra("ALBUM_NAME");
		} else if (intent.hasExtra("com.amazon.mp3.album")) {
			album = intent.getStringExtra("com.amazon.mp3.album");
		}
		if(album == null) album = "";
		
		Log.d(TAG, "artist:" + artist + " track:" + track + " album:" + album);
		doUpdate(context, artist, album, track);
	}
	//音乐信息
	public static void sendTrackInfo() {
		// Album, artist and track are paired by position with the three sub-commands below.
		ArrayList<String> sendmsg = new ArrayList<String>();
		sendmsg.add(getAlbum());//不为空
		sendmsg.add(getArtist());//不为空
		sendmsg.add(getTrack());//不为空
		
		ArrayList<String> sendmsgcmd = new ArrayList<String>();
		sendmsgcmd.add(SmartWatchApp.MUSIC_SUBCMD_ALBUM);
		sendmsgcmd.add(SmartWatchApp.MUSIC_SUBCMD_ARTIST);
		sendmsgcmd.add(SmartWatchApp.MUSIC_SUBCMD_TRACK);
		
		BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "musicplayID",0);
		if (!SmartWatchApp.isMuiscMetachangeToldWatch) {
			WLog.d(TAG, "标记已经向手表发送过music 曲目信息");
			SmartWatchApp.isMuiscMetachangeToldWatch = true;
		}
	}

}
