/*
 * Shows a screen where a user signed in through a third-party service enters an email to bind to
 * their account. The click listener checks the field against an email pattern, then sends a
 * blocking HTTP GET carrying the third-party name from ContainerFragment, the current UserInfo id
 * and the URL-encoded email. The JSON Result field decides the outcome: 1 opens a success dialog
 * whose button navigates back and notifies the third-connect fragment, and 2 reports the email as
 * already bound. Any other result, a non-200 status or an exception ends in a hint message.
 */
package com.evderia.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilEnvBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserThirdBindEmailFragment extends Fragment {
	private static final String LOG_TAG = "UserThirdBindEmailFragment";

	/**
	 * Assigned in onCreateView; the click listener reads it both for the entered email and to hide
	 * the soft keyboard.
	 */
	private EditText editTextUserName = null;
	private View mMainView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.user_third_bind_email, container, false);
		mMainView = view;

		// One listener instance serves both buttons and dispatches on the clicked view's id.
		MyOnClickListener btnClickListener = new MyOnClickListener();

		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		Button btnBind = (Button) view.findViewById(R.id.btnBind);
		btnBind.setOnClickListener(btnClickListener);

		editTextUserName = (EditText) view.findViewById(R.id.editTextUserName);

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			Log.v(LOG_TAG, "hidden");
		} else {
			Log.v(LOG_TAG, "show");
		}
	}

	/**
	 * Any exception thrown by the two handlers is caught and logged here, so it never leaves the
	 * click callback.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before either action, so it does not stay open over the back
			// navigation or a dialog.
			UtilEnvBase.hideSoftInput(editTextUserName);
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					onClickBack();
					break;
				case R.id.btnBind:
					onClickBind();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception", e);
			}
		}

		private void onClickBack() {
			ContainerFragment.GetStatusMgr().GoBack();
		}

		private void onClickBind() {

			String username = editTextUserName.getText().toString();
			// 电子邮箱格式
			String regular = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			// An empty hint means the input passed both checks and the request is made; otherwise
			// only the hint is shown.
			String hint = "";
			if (username.length() == 0) {
				hint = "请您输入电子邮箱作为用户名！";
			} else {
				if (!username.matches(regular)) {
					hint = "请输入正确的电子邮箱！";
				}
			}

			if (hint.length() == 0) {
				DoBind(username);
			} else {
				UtilSowordsBase.HintMsg(hint, "温馨提示");
			}
		}

		/**
		 * Runs the request synchronously on the calling thread. Success and already-bound outcomes
		 * show their own dialogs, while every failure path only sets hint, which is shown once at
		 * the end.
		 */
		private void DoBind(String username) {
			String hint = "";
			try {
				String usernameEncode = URLEncoder.encode(username, "utf-8");
				
				int userid = UserInfo.self().getUserID();

				String bind = ContainerFragment.GetThirdConnectFragment().getThirdName();

				// A random int fills the time parameter so that successive request URLs differ;
				// nextInt() covers the whole int range, so it can be negative.
				Random random = new Random();
				String url = String.format("http://service.example/mobile/interface/ThirdBindEmail.php?bind=%s&id=%d&email=%s&time=%d", bind, userid,
						usernameEncode, random.nextInt());

				HttpClient client = new DefaultHttpClient();
				// Only the connect timeout of 5000 ms is set here; no limit is set on reading the
				// response.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String retSrc = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(retSrc);
					
					// ret stays -1 unless Result is present and equals 1 or 2, so a missing Result
					// or any other code falls through to the generic failure hint.
					int ret = -1;
					if (json.isNull("Result") == false) {
						int checkResult = json.getInt("Result");
						if (checkResult == 1) {
							ret = 1;									
						} else if (checkResult == 2) {
							ret = 2;
						}
					}					
					
					if (ret == 1) {
						TCAgent.onEvent(getActivity(), "绑定");					
						
						// setCancelable(false) below makes the positive button the only way out,
						// so its navigation always runs after a successful bind.
						AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
						dialog.setTitle("温馨提示");
						dialog.setIcon(R.drawable.ic_launcher);
						dialog.setMessage("绑定成功");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Leaves this screen first, then lets the third-connect fragment
								// continue through onThirdLoginReturn.
								ContainerFragment.GetStatusMgr().GoBack();
								ContainerFragment.GetThirdConnectFragment().onThirdLoginReturn();
							}
						});
						dialog.setCancelable(false);
						dialog.create().show();						
					} else if (ret == 2) {
						// The button handler is empty, so the dialog just closes and the user
						// stays on this screen to enter a different email.
						AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
						dialog.setTitle("温馨提示");
						dialog.setIcon(R.drawable.ic_launcher);
						dialog.setMessage("邮箱已被绑定，请您输入新邮箱");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.create().show();
					} else {
						hint = "糟糕，账号绑定失败，请您重试。";
					}
				} else {
					hint = "糟糕，与服务器通信失败！";
				}
			} catch (Exception e) {
				// Encoding, network and JSON parsing failures all land here. They are reported to
				// TCAgent, and the hint is replaced by the communication-error message.
				e.printStackTrace();
				TCAgent.onError(getActivity(), e);
				hint = "糟糕，与服务器通信发生异常！";
			}

			if (hint.length() != 0) {
				UtilSowordsBase.HintMsg(hint, "温馨提示");
			}
		}
	}
}
