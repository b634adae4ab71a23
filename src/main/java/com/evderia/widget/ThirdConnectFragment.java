/*
 * Handles third-party login and sharing. thirdLogin asks ThirdSdk for an account and sends it to
 * the server through HelperHttp. In the reply, onServerLogin fills UserInfo; for an account
 * without an email it parks the listener in mLoginListener and shows the bind-email screen, and
 * onThirdLoginReturn later reports success. Sharing passes text to ThirdSdk and toasts the result,
 * and the fragment's own view holds the forgotten-password web page.
 */
package com.evderia.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.evderia.R;
import com.evderia.helper.HelperHttp;
import com.evderia.main.ContainerFragment;
import com.evderia.user.UserInfo;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

import third.ThirdSdk;

/**
 * 第三方连接：QQ、新浪微博登录（登录本应用服务器，没绑定邮箱时先绑定），分享到微博和微信（经由 ThirdSdk），
 * 忘记密码的网页（webView01，btnReg 返回）和评论任务的应用市场页面。
 */
public class ThirdConnectFragment extends Fragment {
	private static final String LOG_TAG = "ThirdConnectFragment";
	private static final String FORGET_PASSWORD_URL = "http://login-server.example/Recitewords/forget_password.php";

	public enum THIRD_TYPE {
		THIRD_TYPE_QQ, THIRD_TYPE_SINA
	}

	public enum THIRD_SHARE {
		SHARE_TO_SINA, SHARE_TO_QQ
	}

	public interface OnLoginListener {
		void onLoginReturn(boolean result);
	}

	/**
	 * Set by thirdLogin and read by getThirdName, so the bind screen uses the platform of the
	 * latest login.
	 */
	private THIRD_TYPE mThirdType = THIRD_TYPE.THIRD_TYPE_QQ;
	// 第三方账号登录成功后等绑定邮箱，绑定后 onThirdLoginReturn 才回报
	private OnLoginListener mLoginListener = null;
	private WebView mWebView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_third_connect, container, false);
		// forgetPassword loads into this view, so it needs onCreateView to have run.
		mWebView = (WebView) view.findViewById(R.id.webView01);
		view.findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContainerFragment.GetStatusMgr().GoBack();
			}
		});
		return view;
	}

	public void thirdLogin(THIRD_TYPE third, final OnLoginListener listener) {
		mThirdType = third;
		// Drops a listener still waiting from an earlier unbound login, so a later bind cannot
		// report to it.
		mLoginListener = null;
		ThirdSdk.Account account = ThirdSdk.login(getActivity(), getThirdName());
		if (account == null) {
			// Reported synchronously when the platform login gives no account, and no server
			// request is made.
			listener.onLoginReturn(false);
			return;
		}
		// The id and nickname are URL-encoded, and the random time value makes each request URL
		// differ.
		String url = String.format("http://api.example/Recitewords/login_third.php?third=%s&openid=%s&name=%s&time=%d", getThirdName(),
				URLEncoder.encode(account.id), URLEncoder.encode(account.nickName), new Random().nextLong());
		new HelperHttp().postHttpGetTask(url, new HelperHttp.MyTaskCallback() {
			@Override
			public void onCallback(String json) {
				// The reply arrives through HelperHttp's callback, and onServerLogin decides when
				// the listener hears of it.
				onServerLogin(json, listener);
			}
		});
	}

	/// 第三方账号登录服务器的回复：填好 UserInfo；没绑定邮箱时先绑定，绑定后 onThirdLoginReturn 才回报
	private void onServerLogin(String json, OnLoginListener listener) {
		int result = -1;	// 1 已绑定邮箱，0 未绑定，-1 失败
		try {
			JSONObject object = new JSONObject(json);
			if (object.optInt("Result") == 1) {
				// A null Email is treated as empty, which selects the unbound case below.
				String email = object.isNull("Email") ? "" : object.getString("Email");
				UserInfo.self().setUserID(object.getInt("id"));
				UserInfo.self().setUserName(email);
				UserInfo.self().setNickName(object.getString("Name"));
				UserInfo.self().setLoginNum(object.getInt("LoginNum"));
				// Result 1 with an empty Email gives 0; with an address it gives 1.
				result = email.length() == 0 ? 0 : 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TCAgent.onError(getActivity(), e);
		}
		// Only the unbound case defers the answer; -1, from a bad reply or an exception, reports
		// false at once.
		if (result == 0) {
			mLoginListener = listener;
			ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserThirdBindEmailFragment());
		} else {
			listener.onLoginReturn(result == 1);
		}
	}

	/// 服务器认的第三方名字（绑定邮箱时的 bind 参数）
	public String getThirdName() {
		return mThirdType == THIRD_TYPE.THIRD_TYPE_QQ ? ThirdSdk.QQ : ThirdSdk.SINA;
	}

	/// 绑定邮箱之后，第三方登录完成
	public void onThirdLoginReturn() {
		if (mLoginListener != null) {
			// Fires at most once: the listener is cleared after reporting, and nothing happens if
			// no login is waiting.
			mLoginListener.onLoginReturn(true);
			mLoginListener = null;
		}
	}

	public void forgetPassword() {
		// The fragment is put on top first, then its web view loads the page.
		ContainerFragment.GetStatusMgr().ShowOnTop(this);
		mWebView.loadUrl(FORGET_PASSWORD_URL);
	}

	/// 评论任务：打开应用市场里本应用的页面去评价
	public void doTask() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
	}

	public void shareToThird(THIRD_SHARE share) {
		// Any value other than SHARE_TO_SINA goes to QQ.
		String platform = (share == THIRD_SHARE.SHARE_TO_SINA) ? ThirdSdk.SINA : ThirdSdk.QQ;
		onShareReturn(ThirdSdk.share(getActivity(), platform, ContainerFragment.GetHelpAboutUsFragment().EVDERIA_TEXT));
	}

	public void SendMsgToWxFriend(String text) {
		onShareReturn(ThirdSdk.share(getActivity(), ThirdSdk.WEIXIN, text));
	}

	public void SendMsgToWxFriendCircle(String text) {
		onShareReturn(ThirdSdk.share(getActivity(), ThirdSdk.WEIXIN_CIRCLE, text));
	}

	private void onShareReturn(boolean sent) {
		Toast.makeText(getActivity(), sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
	}
}
