package com.welrora.smartwatch;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MusicTool {

	/**
	 * 向当前的媒体播放器发送一次媒体按键（按下＋抬起）
	 */
	public static void broadcastMediaKeyIntents(Context context, int keycode) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
	}
}
