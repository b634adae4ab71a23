/*
 * Gathers static shortcuts used across the app: the running MainActivity, a blocking HTTP GET, the
 * product image cache folder on external storage, file existence checks, hint messages and hiding
 * the keyboard. Each helper forwards to MainActivity, AppHelper, UtilEnvBase or java.io.File and
 * keeps no state of its own.
 */
package com.evderia.main;

import android.os.Environment;
import android.widget.EditText;

import com.evderia.R;
import com.evderia.util.UtilEnvBase;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Static helpers for the helper classes: the activity, blocking HTTP, the image cache folder and
 * hints. It is not a screen.
 */
public class MainFragment {
	/// View.setTag(int, Object) takes only resource ids as keys
	public static final int sImageBitmapTag = R.id.img1;
	/**
	 * Second setTag key; it must differ from sImageBitmapTag, or the two tags would overwrite each
	 * other on the same view.
	 */
	public static final int sImagePathTag = R.id.img2;

	public static MainActivity GetActivity() {
		return MainActivity.getActivity();
	}

	/**
	 * A blocking GET made like UserInfo's calls. Returns the body for status 200, otherwise an
	 * empty string.
	 */
	public static String MyHttpGet(String url) {
		// Any failure, whether an exception or a status other than 200, leaves this empty result.
		// Callers such as UpgradeManager then get an empty string, and parsing it fails.
		String ret = "";
		// The request runs on the calling thread, so call this from a worker thread and not from
		// the main thread.
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", ContainerFragment.HTTP_TIMTOUT);
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				ret = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getProductImagesAppTempDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Evderia/ProductImages");
		// Created on first request, so callers can write into the returned path directly.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static boolean isFileOrDirExists(String path) {
		return new File(path).exists();
	}

	public static void HintMsg(String msg) {
		AppHelper.HintMsg(msg);
	}

	public static void HintToastMsg(String msg) {
		AppHelper.HintToastMsg(msg);
	}

	public static void hideSoftInput(EditText editText) {
		UtilEnvBase.hideSoftInput(editText);
	}
}
