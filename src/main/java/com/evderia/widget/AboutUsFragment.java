/*
 * An about-us screen whose buttons go back, share a fixed promotional text or open the feedback
 * screen. One MyOnClickListener handles all seven buttons by view id, and every button except back
 * records a TCAgent event before acting. Weibo and WeChat sharing goes through the
 * ThirdConnectFragment that ContainerFragment returns, while SMS and email start system intents.
 * Exceptions raised by any button action are caught in the listener and only logged.
 */
package com.evderia.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.tendcloud.tenddata.TCAgent;

public class AboutUsFragment extends Fragment {

	private final static String LOG_TAG = "HelpAboutUsFragment";

	/**
	 * Text sent by SMS and email and by both WeChat options; the two weibo shares are passed only
	 * an enum value.
	 */
	public final String EVDERIA_TEXT = "《学英语背单词》这款APP不错，推荐你也使用，下载地址 http://download.example/android/index.html";

	private Feedback mFeedback = null;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public AboutUsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.about_us, container, false);

		// One listener instance serves every button and dispatches on the clicked view's id.
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);
		Button btnSinaWeibo = (Button) view.findViewById(R.id.btnSinaWeibo);
		btnSinaWeibo.setOnClickListener(btnClickListener);
		Button btnTencentWeibo = (Button) view
				.findViewById(R.id.btnTencentWeibo);
		btnTencentWeibo.setOnClickListener(btnClickListener);
		Button btnWeixin = (Button) view.findViewById(R.id.btnWeixin);
		btnWeixin.setOnClickListener(btnClickListener);
		Button btnSMS = (Button) view.findViewById(R.id.btnSMS);
		btnSMS.setOnClickListener(btnClickListener);
		Button btnEmail = (Button) view.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(btnClickListener);
		Button btnFeedback = (Button) view.findViewById(R.id.btnFeedback);
		btnFeedback.setOnClickListener(btnClickListener);

		return view;
	}

	public void SendSMS() {
		// smsto: with no number opens a messaging app with the recipient empty and sms_body filled
		// in. If no app handles it, startActivity throws, and when this is called from the click
		// listener that exception is caught and logged.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);

		intent.putExtra("sms_body", EVDERIA_TEXT);
		startActivity(intent);
	}

	public void SendEmail() {
		String content = EVDERIA_TEXT;

		// ACTION_SEND with text/plain matches any app that accepts plain text, not only mail apps,
		// so the chooser lets the user pick one.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("text/plain"); // 设置邮件格式
		// 设置对方邮件地址
		String emailReciver = "";
		// 设置邮件标题
		String emailSubject = "学英语背单词";
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailReciver });
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, content);

		// 调用系统的邮件系统
		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}

	/**
	 * An inner, non-static class, so it can call the fragment's getActivity(), SendSMS() and
	 * SendEmail().
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Any exception from a handler, such as an intent no app can handle, is logged without
			// its stack trace, and the click then does nothing more.
			try {
				int vID = v.getId();

				switch (vID) {

				// Back is the only action that records no TCAgent event.
				case R.id.btnBack:
					ContainerFragment.GetStatusMgr().GoBack();
					break;

				case R.id.btnSinaWeibo:
					onClickSinaWeibo();
					break;

				case R.id.btnTencentWeibo:
					onClickTencentWeibo();
					break;

				case R.id.btnWeixin:
					onClickWeixin();
					break;
				case R.id.btnSMS:
					onClickSMS();
					break;
				case R.id.btnEmail:
					onClickEmail();
					break;
				case R.id.btnFeedback:
					onClickFeedback();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		// 点击新浪微博
		private void onClickSinaWeibo() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 新浪微博");
			ContainerFragment.GetThirdConnectFragment().shareToThird(ThirdConnectFragment.THIRD_SHARE.SHARE_TO_SINA);
		}

		// 点击腾讯微博
		private void onClickTencentWeibo() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 腾讯微博");
			ContainerFragment.GetThirdConnectFragment().shareToThird(ThirdConnectFragment.THIRD_SHARE.SHARE_TO_QQ);
		}

		// 点击微信分享
		private void onClickWeixin() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 微信分享");
			// Item 0 is preselected, but nothing is sent until an item is tapped, because the
			// listener fires only on a tap; which is the tapped index.
			new AlertDialog.Builder(getActivity())
					.setTitle("请选择微信分享")
					.setIcon(R.drawable.ic_launcher)
					.setSingleChoiceItems(
							new String[] { "分享到微信好友", "分享到微信朋友圈" }, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Dismissing first closes the choice dialog before the share
									// call runs.
									dialog.dismiss();
									switch (which) {
									case 0:
										ContainerFragment.GetThirdConnectFragment()
												.SendMsgToWxFriend(EVDERIA_TEXT);
										break;
									case 1:
										ContainerFragment.GetThirdConnectFragment()
												.SendMsgToWxFriendCircle(
														EVDERIA_TEXT);
										break;
									default:
										break;
									}
								}
							}).setNegativeButton("取消", null).show();
		}

		// 点击短信
		private void onClickSMS() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 短信");
			SendSMS();
		}

		// 点击邮件
		private void onClickEmail() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 邮件");
			SendEmail();
		}

		// 点击意见反馈
		private void onClickFeedback() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 意见反馈");
			// Opened with the status manager's ShowOnTop rather than ShowFragment; the back button
			// uses the same status manager.
			Fragment fragment = ContainerFragment.GetFeedback();
			ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
		}

		// 点击退出当前账号
		private void onClickLogout() {
			TCAgent.onEvent(getActivity(), "关于我们", "点击 退出当前账号");
			ContainerFragment.GetUserCenterFragment().doLogoutHint();
		}
	}
}
