/*
 * Stand-in for the QQ, Sina Weibo and WeChat SDKs (sign-in and sharing), services that are not
 * rebuilt: every sign-in is refused and no share is sent.
 */
package third;

import android.app.Activity;
import android.util.Log;

public class ThirdSdk {
	private static final String LOG_TAG = "ThirdSdk";

	public static final String QQ = "qq";
	public static final String SINA = "sina";
	public static final String WEIXIN = "weixin";
	public static final String WEIXIN_CIRCLE = "weixin_circle";

	/** Signs in with the platform's account; true when signed in. */
	public static boolean login(Activity activity, String platform) {
		Log.v(LOG_TAG, "login " + platform + ": refused");
		return false;
	}

	/** Shares the text on the platform; true when sent. */
	public static boolean share(Activity activity, String platform, String text) {
		Log.v(LOG_TAG, "share to " + platform + ": not sent: " + text);
		return false;
	}
}
