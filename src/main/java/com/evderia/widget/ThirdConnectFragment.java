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
import com.evderia.main.ContainerFragment;

import third.ThirdSdk;

/**
 * 第三方连接：QQ、新浪微博登录，分享到微博和微信（经由 ThirdSdk），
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

	private THIRD_TYPE mThirdType = THIRD_TYPE.THIRD_TYPE_QQ;
	// 第三方账号登录成功后等绑定邮箱，绑定后 onThirdLoginReturn 才回报
	private OnLoginListener mLoginListener = null;
	private WebView mWebView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_third_connect, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView01);
		view.findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContainerFragment.GetStatusMgr().GoBack();
			}
		});
		return view;
	}

	public void thirdLogin(THIRD_TYPE third, OnLoginListener listener) {
		mThirdType = third;
		mLoginListener = null;
		if (ThirdSdk.login(getActivity(), getThirdName())) {
			mLoginListener = listener;
		} else {
			listener.onLoginReturn(false);
		}
	}

	/// 服务器认的第三方名字（绑定邮箱时的 bind 参数）
	public String getThirdName() {
		return mThirdType == THIRD_TYPE.THIRD_TYPE_QQ ? ThirdSdk.QQ : ThirdSdk.SINA;
	}

	/// 绑定邮箱之后，第三方登录完成
	public void onThirdLoginReturn() {
		if (mLoginListener != null) {
			mLoginListener.onLoginReturn(true);
			mLoginListener = null;
		}
	}

	public void forgetPassword() {
		ContainerFragment.GetStatusMgr().ShowOnTop(this);
		mWebView.loadUrl(FORGET_PASSWORD_URL);
	}

	/// 评论任务：打开应用市场里本应用的页面去评价
	public void doTask() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
	}

	public void shareToThird(THIRD_SHARE share) {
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
