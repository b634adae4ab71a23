/*
 * Keeps one shared record of the signed-in user's identity, VIP state and remaining usage time,
 * and turns server replies into user-facing dialogs. checkIsVIP and checkVIPDate call the purchase
 * endpoint and push the resulting deadline text into the buy and user-center fragments.
 * checkUserTime calls the time-check endpoint and fills the timer fields, which getUTValid,
 * isAbove48Hours and the duration formatters then read. For that reason doLoginCheckTime,
 * doCheckTimeAndHint and UserKeepAlive's tick always call checkUserTime before reading those
 * fields. Reset clears the record and stops the heartbeat on logout.
 */
package com.evderia.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.evderia.view.ViewDialog;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * Created eagerly and returned by self(); every caller, including the URL builders in this
	 * class, reads the same instance.
	 */
	private static UserInfo sUserInfo = new UserInfo();
	
	private String mUserName = new String();
	private String mNickName = new String();
	private int mUserID = -1;
	private int mLoginNum = -1;
	private boolean mVIPIsChecked = false;
	private boolean mVIP = false;
	/**
	 * Holds either a status message or the deadline string returned by the server, and is passed
	 * straight to the fragments for display.
	 */
	private String mVIPDate = "正在更新...";
	
	private int mValid = 0;                   // 0 - Invalid; 1 - Valid
	/**
	 * Remaining usage time in minutes, taken from the "nValidTime" JSON key. initUserTimer never
	 * clears it, so it keeps the last reported value until a later reply carries the key again.
	 */
	private int mValidMinutes = 0;
	private int nHavePurcharse = 0;
	
	private int mRewardTime = 0;
	private String mDeviceBindTime = "";
	private String mDeviceDayTime = "";
	private String mValidTime = "";    // 最后截至日期
	
	/**
	 * checkUserTime only ever returns NETWORK_OUTTIME, END_SESSION, VALID or INVALID.
	 */
	public enum CHECK_RESULT {
		CHECK_RESULT_NON,
		CHECK_RESULT_NETWORK_OUTTIME,
		CHECK_RESULT_END_SESSION,
		CHECK_RESULT_VALID,
		CHECK_RESULT_INVALID
	};
	
	/**
	 * Clears identity and VIP state so the next isVIPTTT call queries the server again, then stops
	 * the heartbeat and shows the placeholder deadline in the user center.
	 */
	public void Reset() {
		this.mUserName = "";
		this.mNickName = "";
		this.mUserID = -1;
		this.mLoginNum = -1;
		this.mVIPIsChecked = false;
		this.mVIP = false;
		this.mVIPDate = "正在更新...";
		
		this.initUserTimer();
		
		// 关闭心跳，并刷新用户中心的截止日期
		UserKeepAlive.self().keepAlive(false);
		ContainerFragment.GetUserCenterFragment().refreshDeadline(this.mVIPDate);
	}
	
	// Get/Set user name
	public String getUserName() { return this.mUserName; }
	public void setUserName(String username) { this.mUserName = username; }
	
	// Get/Set nick name
	public String getNickName() { return this.mNickName; }
	public void setNickName(String nickname) { this.mNickName = nickname; }
	
	// Get/Set user id
	public int getUserID() {return this.mUserID; }
	public void setUserID(int id) { this.mUserID = id; }
	
	// Get/Set login number
	public int getLoginNum() { return this.mLoginNum; }
	public void setLoginNum(int loginNum) { this.mLoginNum = loginNum; }
	
	/**
	 * Resets the server-reported timer fields except mValidMinutes and nHavePurcharse, which keep
	 * their previous values.
	 */
	private void initUserTimer() {
		mValid = 0;
		mRewardTime = 0;
		mDeviceBindTime = "";
		mDeviceDayTime = "";
		mValidTime = "";
	}
	
	public boolean getUTValid() {
		return mValid == 1;
	}
	
	public boolean havePurcharse() {
		return (nHavePurcharse == 1);
	}
	
	// 判断当前有效时间是否在48小时以上
	public boolean isAbove48Hours() {
		// SECONDS_IN_1_DAY / 30 is 2880, the number of minutes in 48 hours; for example 3000
		// minutes gives 3000 / 2880 = 1 (true) and 2879 gives 0 (false).
		final int SECONDS_IN_1_DAY = 60 * 60 * 24;  // 86400
		
		boolean bAbove48Hours = false;
		
		// A negative minute count leaves the result false.
		if (mValidMinutes >= 0) {
			if (mValidMinutes / (SECONDS_IN_1_DAY / 30) > 0) bAbove48Hours = true;
			else bAbove48Hours = false;
		}
		
		return bAbove48Hours;
	}
	
	public int getUTRewardTime() { return mRewardTime; }
	public String getDeviceBindTime() { return mDeviceBindTime; }
	public String getDeviceDayTime() { return mDeviceDayTime; }
	public String getValidTime() { return mValidTime; }
	/**
	 * Whole days and whole hours only, and a zero part is omitted: 1500 minutes gives 1 day and 60
	 * minutes, shown as "1天1小时", while 30 minutes gives an empty string.
	 */
	public String getValidDayAndHour() {
		final int MINUTES_IN_1_DAY = 60 * 60 * 24 / 60;  // 1440
		int nDay = 0;
		int nHour = 0;
		String strResult = "";
		
		nDay = mValidMinutes / MINUTES_IN_1_DAY;
		nHour = (mValidMinutes - nDay * MINUTES_IN_1_DAY) / 60;
		
		if (nDay > 0) strResult += String.format("%d天", nDay);
		if (nHour > 0) strResult += String.format("%d小时", nHour);
		
		return strResult;
	}
	
	public String getValidDayAndHourAndMinutes() {
		final int MINUTES_IN_1_DAY = 60 * 60 * 24 / 60;  // 1440
		int nDay = 0;
		int nHour = 0;
		int nMinutes = 0;
		String strResult = "";
		
		nDay = mValidMinutes / MINUTES_IN_1_DAY;
		nHour = (mValidMinutes - nDay * MINUTES_IN_1_DAY) / 60;
		nMinutes = mValidMinutes % 60;
		
		if (nDay > 0) strResult += String.format("%d天", nDay);
		if (nHour > 0) strResult += String.format("%d小时", nHour);
		if (nMinutes > 0) strResult += String.format("%d分钟", nMinutes);
		// Without this line zero would format as an empty string, because every part is skipped
		// when it is zero.
		if (mValidMinutes == 0) strResult = "0分钟";
		
		return strResult;
	}
	
	/**
	 * Passing true clears the checked flag, so the next isVIPTTT call queries the server.
	 */
	public void setNeedToCheckVIPOnline(boolean check_online) {
		this.mVIPIsChecked = (check_online == false);
	}
	
	public boolean isTestPackage() {
		boolean result = false;
		
		String msg = UtilAppBase.getAppMetaData("TD_CHANNEL_ID");
		if ((msg != null) && msg.equals("CNID_TESTIN")) result = true;
		
		return result;
	}
	
	/**
	 * The test channel is always treated as VIP. Otherwise the flag is set to the result of
	 * checkIsVIP, so a non-VIP answer leaves it false and every later call queries the server
	 * again.
	 */
	public boolean isVIPTTT() {
		boolean bMatch = false;
		
		if (this.isTestPackage()) {
			bMatch = true;
		} else {
			if (mVIPIsChecked == false)
				this.mVIPIsChecked = this.checkIsVIP();
			bMatch = this.mVIP;
		}
		
		return bMatch;
	}
	
	/**
	 * Sends value=-1 to the purchase endpoint and reads an integer reply: 1 means VIP, 0 shows a
	 * communication hint, -1 does nothing, and -2 ends the session. A non-numeric body throws,
	 * which makes the catch block run.
	 */
	public boolean checkIsVIP() {
		boolean isVIP = false;
		String strURL = String.format("http://api.wordserver.example/ios/Purchase.php?userid=%d&loginnum=%d&value=-1",
									  UserInfo.self().getUserID(),
									  UserInfo.self().getLoginNum());
		try {
		    HttpClient client = new DefaultHttpClient();
		    // Set timeout 
		    client.getParams().setParameter("http.connection.timeout", 5000);
		    
		    HttpGet get = new HttpGet(strURL);
		    HttpResponse response = client.execute(get);
		    
		    if (response.getStatusLine().getStatusCode() == 200) {
		    	String retSrc = EntityUtils.toString(response.getEntity());
		    	int result = Integer.parseInt(retSrc);
		    	
		    	if (result == 1) { isVIP = true; }
		    	else if (result == 0){ UtilSowordsBase.HintMsg("抱歉，与服务器通信失败。"); }
		    	else if (result == -1) {}
		    	else if (result == -2) { this.doSessionended(); }
		    } else {
		    	UtilSowordsBase.HintMsg("与服务器连接失败，请您检查网络状态。");
		    }
		} catch (Exception e) {
			this.mVIPIsChecked = false;
			this.mVIPDate = "更新发生错误...";
			TCAgent.onError(UtilAppBase.getActivity(), e);  //发送捕获的错误信息
			
			UtilSowordsBase.HintMsg("抱歉，与服务器通信发生异常！");
		}
		
		// Any path that did not see a reply of 1 ends here with isVIP false, so the deadline
		// becomes "未购买". Only a VIP goes on to fetch the detailed date.
		this.mVIP = isVIP;
		if (this.mVIP == true) this.checkVIPDate();  // 使用更详细的字符串取代
		else this.mVIPDate = "未购买";
		
		// 更新界面/For user center/
		ContainerFragment.GetUserBuyFragment().setDeadline(this.mVIPDate);
		ContainerFragment.GetUserCenterFragment().refreshDeadline(this.mVIPDate);
		
		return isVIP;
	}
	
	/**
	 * Sends value=0. A reply that parses as an integer means nothing was bought. Any other body is
	 * taken as the deadline text itself. The buy fragment is updated both before the request, with
	 * the placeholder, and after it, with the result.
	 */
	private String checkVIPDate() {
		this.mVIPDate = "正在更新...";
		ContainerFragment.GetUserBuyFragment().doUpdateUserDeadline(this.mVIPDate);
		
		String strURL = String.format("http://api.wordserver.example/ios/Purchase.php?userid=%d&loginnum=%d&value=0",
									  UserInfo.self().getUserID(),
									  UserInfo.self().getLoginNum());
		try {
		    HttpClient client = new DefaultHttpClient();
		    // Set timeout 
		    client.getParams().setParameter("http.connection.timeout", 5000);
		    
		    HttpGet get = new HttpGet(strURL);
		    HttpResponse response = client.execute(get);
		    
		    if (response.getStatusLine().getStatusCode() == 200) {
		    	String retSrc = EntityUtils.toString(response.getEntity());
		    	
		    	// 返回数字表示未购买，否则为截止日期字符串
		    	try {
		    		Integer.parseInt(retSrc);
		    		this.mVIPDate = "未购买";
		    	} catch (Exception e) {
		    		this.mVIPDate = retSrc;
		    	}
		    }
		} catch (Exception e) {
			this.mVIPIsChecked = false;
			this.mVIPDate = "更新发生异常...";
			if (e != null) e.printStackTrace();	
		}
		
		ContainerFragment.GetUserBuyFragment().doUpdateUserDeadline(this.mVIPDate);
		return this.mVIPDate;
	}
	
	public static UserInfo self() {
		return sUserInfo;
	}
	
	/**
	 * Stops the heartbeat first so no further ticks run while the dialog is up. The dialog can't
	 * be dismissed except through its button, which logs the user out.
	 */
	public void doSessionended() {
		UserKeepAlive.self().keepAlive(false);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
		dialog.setTitle("提示");
		dialog.setIcon(R.drawable.ic_launcher);
		
		dialog.setMessage("您当前网络连接超时或已在别处登录！");
		
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContainerFragment.GetLoginFragment().userLogout();
			}
		});
		
		dialog.setCancelable(false);
		dialog.create().show();
	}
	
	/**
	 * Also reached when the DID is empty, the status is not 200, or the reply has no "valid" key,
	 * because checkUserTime returns NETWORK_OUTTIME by default. VALID and INVALID both fall to the
	 * validity check.
	 */
	public void doCheckTimeAndHint() {
		UserInfo.CHECK_RESULT checkResult = this.checkUserTime();
		if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME) {
			String hint = "糟糕，与服务器连接失败，请您检查网络状态。";
			this.hintTimeAndOK(hint);
		} else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION) {
			UserInfo.self().doSessionended();
		} else {
			boolean valid = UserInfo.self().getUTValid();
			if (valid == false) {
				this.hintBuyAndExit();
			} else {
				String hint = String.format("您目前的可用时长为：%s，可以使用本产品至 %s。",
					   UserInfo.self().getValidDayAndHourAndMinutes(),
					   UserInfo.self().getValidTime());
				this.hintTimeAndOK(hint);
			}
		}
	}
	
	/**
	 * Pressing OK stores KEY_USER_TIME_HINT_DIALOG, which doLoginCheckTime reads to decide whether
	 * the welcome and time hints are shown again.
	 */
	private void hintTimeAndOK(String hint) {
		ViewDialog.self().show(hint, "温馨提示", true, false);
		
		ViewDialog.self().setOKText("确定");
		ViewDialog.self().setOKOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UtilAppBase.DataSetBoolean(UtilAppBase.KEY_USER_TIME_HINT_DIALOG, true);
			}
		});
	}
	
	/**
	 * The dialog's cancel button is labelled "purchase" and opens the buy fragment on top of the
	 * dictionary. The OK button, labelled "cancel", only returns to the dictionary.
	 */
	public void hintBuyAndExit() {
		String hint;
		
		hint = String.format("您已经没有本产品的可用时长,且已经使用了今天的免费时段。如果您想要继续使用本产品，需要购买新的使用时间，或者等到明天去使用系统赠送的免费时段");
		
		ViewDialog.self().show(hint, "购买", false, false);
		
		ViewDialog.self().setCancelText("购买");
		ViewDialog.self().setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContainerFragment.ShowFragment(ContainerFragment.GetWordsDictFragment(), true);
				Fragment fragment = ContainerFragment.GetUserBuyFragment();
				ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
			}
		});
		
		ViewDialog.self().setOKText("取消");
		ViewDialog.self().setOKOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContainerFragment.ShowFragment(ContainerFragment.GetWordsDictFragment(), true);
			}
		});
	}
	
	/**
	 * Login-time variant. A network failure logs the user out instead of showing a hint, and the
	 * deadline shown is the ValidTime just fetched by checkUserTime.
	 */
	public void doLoginCheckTime() {
		UserInfo.CHECK_RESULT checkResult = this.checkUserTime();
		
		// 刷新截止时间
		ContainerFragment.GetUserCenterFragment().refreshDeadline(UserInfo.self().getValidTime());

		if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME) {
			ContainerFragment.GetLoginFragment().userLogout();
		} else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION) {
			UserInfo.self().doSessionended();
		} else {
			boolean valid = this.getUTValid();
			
			if (valid == false) {
				this.hintBuyAndExit();
			} else {
				// Under 48 hours left, for example 2879 minutes, the user is offered a purchase
				// prompt instead of the plain time hint.
				if (this.isAbove48Hours() == false) {
					String hint = String.format("您目前剩下的使用时长为：%s，可以使用本产品至 %s。为不影响您的学习计划，希望您提前购买新的使用时间。",
											    UserInfo.self().getValidDayAndHourAndMinutes(),
											    UserInfo.self().getValidTime());
					this.hintBuyAndOK(hint);
				} else {
					//定义布尔量，提示用户时间
					boolean bTimeHint = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_USER_TIME_HINT_DIALOG, false);
					boolean bUserBuyNewOne = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, false);
					
					// A user who has never bought time and never acknowledged the hint gets the
					// welcome text.
					if ((!this.havePurcharse()) && (!bTimeHint)) {
						String hint = String.format("欢迎使用《学英语背单词》！您现在可以免费使用本产品至 %s。以后，您每天还可以免费使用本产品一个时段。希望您能充分了解本产品的全部功能特征，以确定本产品是否真正适合您。",
								this.getValidTime());
						this.hintTimeAndOK(hint);
					} else if (bUserBuyNewOne || (!bTimeHint)){
						UtilAppBase.DataSetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, false);
						String hint = String.format("您目前的可用时长为：%s，可以使用本产品至 %s。",
								this.getValidDayAndHour(),
								this.getValidTime());
						this.hintTimeAndOK(hint);
					}
				}
			}
		}
	}

	/**
	 * Same dialog shape as hintBuyAndExit, but OK does nothing and the purchase button leaves the
	 * current screen underneath the buy fragment.
	 */
	private void hintBuyAndOK(String hint) {
		ViewDialog.self().show(hint, "温馨提示", false, false);
		
		ViewDialog.self().setOKText("确定");
		ViewDialog.self().setCancelText("购买");
		ViewDialog.self().setOKOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		});
		
		ViewDialog.self().setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fragment fragment = ContainerFragment.GetUserBuyFragment();
				ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
			}
		});
	}
	
	/**
	 * Default result is NETWORK_OUTTIME. It stays that way for an empty DID, a non-200 status, an
	 * exception, a numeric reply other than -2, or JSON without "valid".
	 */
	public CHECK_RESULT checkUserTime() {
		this.initUserTimer();
		
		CHECK_RESULT checkResult = CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME;
		
		String did = UtilAppBase.getUserDID();
		
		if (did == null || did.length() == 0) {
			TCAgent.onEvent(UtilAppBase.getActivity(), "DID", "机器唯一标识码为空串");
		} else {
			String strURL = String.format("http://api.wordserver.example/RecitewordsV2/check/TimeCheck?type=1&uid=%d&did=%s&loginnum=%d",
						  UserInfo.self().getUserID(),
						  did,
						  UserInfo.self().getLoginNum());
			try {
			    HttpClient client = new DefaultHttpClient();
			    client.getParams().setParameter("http.connection.timeout", 5000);
			    
			    HttpGet get = new HttpGet(strURL);
			    HttpResponse response = client.execute(get);
			    
			    if (response.getStatusLine().getStatusCode() == 200) {
			    	String retSrc = EntityUtils.toString(response.getEntity());
			    	
			    	// 返回数字为错误码，否则为 JSON 数据
			    	try {
			    		int result = Integer.parseInt(retSrc);
			    		
			    		if (result == -2) {
			    			checkResult = CHECK_RESULT.CHECK_RESULT_END_SESSION;
			    		}
			    	} catch (Exception e) {
			    		try {
				    		// Preset so the deadline reads as a failure if JSON parsing throws or
				    		// "ValidTime" is absent.
				    		this.mValidTime = "更新失败!";
				    		
				    		JSONObject json = new JSONObject(retSrc);
				    		
				    		if (!json.isNull("valid")) {
				    			this.mValid = json.getInt("valid");
				    			if (this.mValid == 1) checkResult = CHECK_RESULT.CHECK_RESULT_VALID;
				    			else checkResult = CHECK_RESULT.CHECK_RESULT_INVALID;
				    		}
				    		
				    		if (!json.isNull("DeviceBindTime")) this.mDeviceBindTime = json.getString("DeviceBindTime");
				    		if (!json.isNull("DeviceDayTime")) this.mDeviceDayTime = json.getString("DeviceDayTime");
					    	if (!json.isNull("RewardTime")) this.mRewardTime = json.getInt("RewardTime");
					    	if (!json.isNull("ValidTime")) this.mValidTime = json.getString("ValidTime");
					        // Each key is read only when present, and getUTValid, isAbove48Hours
					        // and the formatters depend on these assignments.
					        if (!json.isNull("nValidTime")) this.mValidMinutes = json.getInt("nValidTime");
					        if (!json.isNull("bHavePurcharse")) this.nHavePurcharse = json.getInt("bHavePurcharse");
			    		} catch (Exception ee) {}
			    	}
			    }
			} catch (Exception e) {
				if (e != null) e.printStackTrace();
			}
		}
		
		return checkResult;
	}
}
