/*
 * Stand-in for the QQ, Sina Weibo and WeChat SDKs (sign-in and sharing), services that are not
 * rebuilt: every sign-in is refused, unless a test's own call to grantNextLoginForTest grants the
 * next one (nothing else does), and no share is sent.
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

	/** What a platform hands a signed-in app: the account's id on that platform and its nickname. */
	public static class Account {
		public final String id;
		public final String nickName;

		Account(String id, String nickName) {
			this.id = id;
			this.nickName = nickName;
		}
	}

	private static Account sGranted = null;

	/** Test-only: the next sign-in, on any platform, is granted as this account. */
	public static void grantNextLoginForTest(String id, String nickName) {
		sGranted = new Account(id, nickName);
	}

	/** Signs in with the platform's account; the account when signed in, else null. */
	public static Account login(Activity activity, String platform) {
		Account account = sGranted;
		sGranted = null;
		Log.v(LOG_TAG, "login " + platform + ": " + (account == null ? "refused" : "granted"));
		return account;
	}

	/** Shares the text on the platform; true when sent. */
	public static boolean share(Activity activity, String platform, String text) {
		Log.v(LOG_TAG, "share to " + platform + ": not sent: " + text);
		return false;
	}
}
