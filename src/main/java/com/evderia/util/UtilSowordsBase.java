/*
 * Static helpers for the word-learning screens: a titled hint dialog on UtilAppBase's activity,
 * sound folders under external storage that are created on demand, and playback of a word's sound
 * file. PlaySoundBySettingLang reads the accent from SettingFragment and picks the ENG or USA
 * folder. It opens the file through UtilFileBase.GetFISFromEncodeFile and plays it with a
 * MediaPlayer at the media-volume ratio from UtilEnvBase.
 */
package com.evderia.util;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.widget.SettingFragment;

import java.io.File;

/**
 * 
 * 背单词业务级别的工具类：提示框、声音目录和按设置的发音播放单词
 * 
 */
public class UtilSowordsBase {
	private static final String LOG_TAG = "UtilSowordsBase";

	public static void HintMsg(String msg) {
		// Uses the default title; call it from the main thread, since the dialog is shown at once.
		HintMsg(msg, "温馨提示");
	}

	/// 和AppHelper.HintMsg一样的提示框，标题可定
	public static void HintMsg(String msg, String title) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.logo_48);
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", null);
		dialog.create().show();
	}

	//---------------------------- 声音目录，不存在时创建 ------------------------------
	private static String getDir(String path) {
		// Paths are relative to external storage, and mkdirs also creates missing parents such as
		// Evderia/Sound.
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static String getSowordsSoundDir() {
		return getDir("Evderia/Sound");
	}

	public static String getSowordsSoundFollowRecordDir() {
		return getDir("Evderia/Sound/FollowRecord");
	}

	public static String getEvderiaSoundUsaDir() {
		return getDir("Evderia/Sound/USA");
	}

	public static String getEvderiaSoundEngDir() {
		return getDir("Evderia/Sound/ENG");
	}

	public static String getEvderiaSoundPackDir() {
		return getDir("Evderia/Sound/Pack");
	}

	/// 按设置里的发音（美式或英式）播放单词的声音
	public static void PlaySoundBySettingLang(String word) {
		SettingFragment.LANG_TYPE langType = ContainerFragment.GetSettingFragment().GetLangType();
		// Any setting other than TYPE_ENG uses the USA folder; for example "apple" with TYPE_ENG
		// reads Evderia/Sound/ENG/apple.mp3.
		String soundDir = (langType == SettingFragment.LANG_TYPE.TYPE_ENG) ? getEvderiaSoundEngDir() : getEvderiaSoundUsaDir();
		try {
			MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each call's player releases itself when its sound ends.
					mp.release();
				}
			});
			float volume = UtilEnvBase.getEvderiaVolume();
			player.setVolume(volume, volume);
			player.setDataSource(UtilFileBase.GetFISFromEncodeFile(soundDir + "/" + word + ".mp3").getFD());
			// prepare is synchronous, so the file is read on the calling thread before playback
			// starts.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "PlaySoundBySettingLang() Exception");
		}
	}
}
