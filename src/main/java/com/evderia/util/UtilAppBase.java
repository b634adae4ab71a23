/*
 * Static helpers shared across the app. They give access to the activity and context held by
 * ContainerFragment, look up the version string and manifest meta-data, apply a self-inverse byte
 * XOR, read and write typed values in one private SharedPreferences file, build a device
 * identifier, and define the preference key names. Every Android-facing helper goes through
 * getContext() or getActivity(), so ContainerFragment must already hold them before any call. The
 * preference helpers reopen the same file on every call and write with commit(), so each set is
 * persisted before it returns.
 */
package com.evderia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

import java.util.UUID;

/**
 * 
 * 应用级别的一些工具类
 * 
 */
public class UtilAppBase {
	/// 获取Activity
	public static Activity getActivity() {
		return ContainerFragment.GetActivity();
	}

	/// 获取Context
	public static Context getContext() {
		return ContainerFragment.GetContext();
	}

	/// 从字符串资源中得到App版本名
	public static String getAppVersion() {
		// If the version string lookup throws, a fallback resource string is returned instead; a
		// second failure there is not caught.
		String strVersion;
		try {
			strVersion = getContext().getString(R.string.version_name);
		} catch (Exception e) {
			e.printStackTrace();
			strVersion = getContext().getString(R.string.can_not_find_version_name);
		}
		return strVersion;

	}

	/// 得到系统版本(先不做)
	public static String getSysVersion() {
		return "";
	}

	/// 获取应用的meta-data信息
	public static String getAppMetaData(String key) {
		String ret = "";
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
					PackageManager.GET_META_DATA);
			// When the manifest has no meta-data at all, metaData is null and the exception is
			// caught, leaving the empty string. A missing key, or a value that is not a string,
			// makes Bundle.getString return null instead.
			ret = appInfo.metaData.getString(key);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}

		}

		return ret;
	}

	//-------------------------------------- 加解密算法 --------------------------
	/// 加密解密，逐字节异或0xaa
	public static void Encode(byte[] data) {
		// Changes the array in place. XOR with the same constant undoes itself, so applying it
		// twice restores the input; for example, 0x12 becomes 0xB8 and then 0x12 again.
		for (int i = 0; i != data.length; ++i) {
			data[i] ^= 0xaa;
		}
	}

	/**
	 * Identical to Encode, because the XOR transform is its own inverse.
	 */
	public static void Decode(byte[] data) {
		Encode(data);
	}

	// ----------------------------- 读写Preferences ------------------------------------------------------
	private static String SP_FILE_NAME = "SP_EVDERIA"; //SharedPreferences 文件名

	/**
	 * Each setter opens the same named file in private mode and commits a single key
	 * synchronously; the boolean returned by commit() is not checked.
	 */
	public static void DataSetInt(String keyString, int data) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(keyString, data);
		editor.commit();
	}

	public static void DataSetString(String keyString, String data) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(keyString, data);
		editor.commit();
	}

	public static void DataSetBoolean(String keyString, boolean data) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(keyString, data);
		editor.commit();
	}

	/**
	 * Each getter returns defValue when the key has never been written.
	 */
	public static int DataGetInt(String keyString, int defValue) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(keyString, defValue);
	}

	public static String DataGetString(String keyString, String defValue) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(keyString, defValue);
	}

	public static boolean DataGetBoolean(String keyString, boolean defValue) {
		SharedPreferences sp = getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(keyString, defValue);
	}

	/**
	 * Joins the values with '-'; for example, {3, 10, 7} is stored as "3-10-7", and an empty array
	 * is stored as "".
	 */
	public static void DataSetIntArray(String keyString, int[] data) {
		String dataStringEncode = "";
		if (data.length > 0) {
			dataStringEncode += data[0];
			for (int i = 1; i < data.length; ++i) {
				dataStringEncode += "-" + data[i];
			}
		}
		DataSetString(keyString, dataStringEncode);
	}

	/**
	 * Reverses DataSetIntArray, and a missing key or empty string yields a zero-length array. For
	 * example, "3-10-7" gives {3, 10, 7}, while "3--7" gives {3, 0, 7} because an empty piece is
	 * skipped and left at 0. A non-numeric piece throws NumberFormatException.
	 */
	public static int[] DataGetIntArray(String keyString) {
		int[] ret = new int[0];
		String dataStringEncode = DataGetString(keyString, "");
		String[] strs = dataStringEncode.split("-");
		if (dataStringEncode.length() > 0) {
			ret = new int[strs.length];
			for (int i = 0; i < strs.length; ++i) {
				if (strs[i].length() != 0) {
					ret[i] = Integer.parseInt(strs[i]);
				}
			}
		}

		return ret;
	}

	//------------------------ 设备级别信息 --------------------- 
	/// 获取终端ID
	public static String getUserDID() {
		// Any exception from the telephony or settings lookups is swallowed and leaves ret empty,
		// which then falls through to the fixed fallback below.
		String ret = "";
		try {
			final TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			String tmDevice, tmSerial, androidId;
			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();
			androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

			if (tmDevice == null) {
				tmDevice = "";
			}

			if (tmSerial == null) {
				tmSerial = "";
			}

			if (androidId == null) {
				androidId = "";
			}

			// The high 64 bits come from the ANDROID_ID hash widened to long. The low 64 bits come
			// from the device id hash shifted left by 32, ORed with the SIM serial hash widened to
			// long. Null inputs were replaced with "" above, so every hash call has a string to
			// work on.
			UUID deviceUuid = new UUID((long) androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());
			ret = deviceUuid.toString();
		} catch (Exception e) {

		}

		// UUID.toString never returns an empty string, so this branch runs only after an
		// exception, and every such device then shares the same fixed id.
		if (ret == null || ret.length() == 0) {
			ret = "Evderia";
		}

		return ret;
	}

	//---------------------------- 配置信息 -------------------------------------------------------
	/// LOGIN UI
	public static String KEY_LOGIN_USE_FREE_ACCOUNT = "KEY_LOGIN_USE_FREE_ACCOUNT";
	public static String KEY_LOGIN_USER_NAME = "KEY_LOGIN_USER_NAME";
	public static String KEY_LOGIN_USER_ID = "KEY_LOGIN_USER_ID";
	public static String KEY_LOGIN_USER_NICK_NAME = "KEY_LOGIN_USER_NICK_NAME";
	public static String KEY_LOGIN_PASSWORD = "KEY_LOGIN_PASSWORD";

	/// SETTING UI
	public static String KEY_SETTING_COURSE_ID = "KEY_SETTING_COURSE_ID";
	public static String KEY_SETTING_COURSE_WORD_COUNT = "KEY_SETTING_COURSE_WORD_COUNT";

	public static String KEY_SETTING_MIC_TYPE = "KEY_SETTING_MIC_TYPE";
	public static String KEY_SETTING_LANG_TYPE = "KEY_SETTING_LANG_TYPE";
	public static String KEY_SETTING_SOUND_ON = "KEY_SETTING_SOUND_ON";
	public static String KEY_SETTING_RAND_WORDS = "KEY_SETTING_RAND_WORDS";
	public static String KEY_SETTING_MODE_DAY = "KEY_SETTING_MODE_DAY";

	/// WORD UI
	public static String KEY_WORD_SEL_ALL = "KEY_SEL_ALL";
	public static String KEY_WORD_CUR_PAGE = "KEY_WORD_CUR_PAGE";
	/**
	 * The value actually stored is "KEY_CUR_ITEM", which differs from the field name; saved data
	 * is found under the string, not the name.
	 */
	public static String KEY_LAST_ITEM = "KEY_CUR_ITEM";
	public static String KEY_WORD_INDEXS = "KEY_WORD_INDEXS";
	public static String KEY_WORD_COURSE_NICK_NAME = "KEY_WORD_COURSE_NICK_NAME";

	/// MEANING UI
	public static String KEY_MEANING_STATE = "KEY_MEANING_STATE";
	public static String KEY_MEANING_WORDS_ORDER_0 = "KEY_MEANING_WORDS_ORDER_0";
	public static String KEY_MEANING_WORDS_ORDER_1 = "KEY_MEANING_WORDS_ORDER_1";
	public static String KEY_MEANING_WORDS_RANDOM_0 = "KEY_MEANING_WORDS_RANDOM_0";
	public static String KEY_MEANING_WORDS_RANDOM_1 = "KEY_MEANING_WORDS_RANDOM_1";

	/// SPELL UI
	public static String KEY_SPELL_STATE = "KEY_SPELL_STATE";
	public static String KEY_SPELL_WORDS_ORDER_0 = "KEY_SPELL_WORDS_ORDER_0";
	public static String KEY_SPELL_WORDS_ORDER_1 = "KEY_SPELL_WORDS_ORDER_1";
	public static String KEY_SPELL_WORDS_RANDOM_0 = "KEY_SPELL_WORDS_RANDOM_0";
	public static String KEY_SPELL_WORDS_RANDOM_1 = "KEY_SPELL_WORDS_RANDOM_1";

	/// WORD DICT
	public static String KEY_WORD_DICT_UNPZIP = "KEY_WORD_DICT_UPZIP";///<是否已经解压
	public static String KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT = "KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT";///<首次使用词典的欢迎页

	/// user time
	public static String KEY_USER_TIME_HINT_DIALOG = "KEY_USER_TIME_HINT_DIALOG";///<用户时间提示弹窗
	/**
	 * Saved data is keyed by the string "KEY_USER_BUY_NEW_ONT", not by the field name, so the
	 * string must stay as it is to keep reading existing values.
	 */
	public static String KEY_USER_BUY_NEW_ONE = "KEY_USER_BUY_NEW_ONT";///<购买了新的课程时间
}
