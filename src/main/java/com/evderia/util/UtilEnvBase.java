/*
 * Static helpers over system services taken from UtilAppBase.getContext(): the input method, the
 * registered SD-card receiver and the media stream volume. Only sSDCardReceiver is kept between
 * calls.
 */
package com.evderia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 
 * 运行环境级别的工具类：输入法、SD卡监听和音量
 * 
 */
public class UtilEnvBase {
	/// SD卡插拔的监听，没有注册时为null
	private static BroadcastReceiver sSDCardReceiver = null;

	private static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) UtilAppBase.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftInput(EditText editText) {
		// The window token ties the request to the window that holds editText; flag 0 adds no
		// conditions.
		getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/// 为当前获得焦点的输入框显示输入法
	public static void showSoftInput() {
		getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void unregisterSDCardListener() {
		if (sSDCardReceiver != null) {
			// The field is cleared afterwards so a second call does nothing, since unregistering
			// the same receiver twice throws IllegalArgumentException.
			UtilAppBase.getContext().unregisterReceiver(sSDCardReceiver);
			sSDCardReceiver = null;
		}
	}

	/// 播放音量（0..1），取自媒体音量
	public static float getEvderiaVolume() {
		AudioManager am = (AudioManager) UtilAppBase.getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Guards the division below; a device that reports no volume range plays at full volume.
		if (max <= 0) {
			return 1.0f;
		}
		// Float division, so level 7 of 15 gives about 0.47.
		return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
	}
}
