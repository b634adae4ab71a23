/*
 * Runs a ten-minute login heartbeat for the current user. keepAlive(true) starts a Timer whose
 * background task polls the login-state endpoint. Each tick posts exactly one message to
 * UIMsgHandler: session end when the poll fails, otherwise a usage-time check. The handler then
 * calls back into UserInfo on the handler's thread, where dialogs are shown.
 */
package com.evderia.user;

import android.os.Handler;
import android.os.Message;

import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.tendcloud.tenddata.TCAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserKeepAlive {
	private static UserKeepAlive sUserKeepAlive = new UserKeepAlive();
	private boolean mKeepAlive = false;
	/**
	 * Used as both the initial delay and the period, so the first poll happens ten minutes after
	 * start.
	 */
	private final int KEEP_TIME = 1000 * 60 * 10;  // 10 分钟一心跳
	Timer mTimer = null;
	
	// The Handler that gets information back from the other threads and executes in UI thread
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * singleton.
	 */
	private class UIMsgHandler extends Handler {
		static final int MSG_SESSION_END = 0x1234;
		static final int MSG_CHECK_USER_TIME_HINT = 0x1235;
		
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
			case MSG_SESSION_END: {
				this.onSessionEnd();
			}
			break;
			
			case MSG_CHECK_USER_TIME_HINT: {
			    this.onTickCheckUserTime();
			}
			break;

			default: {
			}
			break;
	        }
	    }
	    
	    private void onSessionEnd() {
	    	UserInfo.self().doSessionended();
	    }
	    
	    /**
	     * Only a network failure logs out. Every other result, END_SESSION included, goes to the
	     * validity check, and an expired balance opens the purchase dialog.
	     */
	    private void onTickCheckUserTime() {
			UserInfo.CHECK_RESULT checkResult = UserInfo.self().checkUserTime();
			
			if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME) {
				ContainerFragment.GetLoginFragment().userLogout();
			} else {
				boolean valid = UserInfo.self().getUTValid();
				
				if (valid == false) {
					UserInfo.self().hintBuyAndExit();
				}
			}
	    }
	}
	
	public static UserKeepAlive self() { return sUserKeepAlive; }
	
	/**
	 * mKeepAlive makes repeated calls with the same value do nothing, so only one Timer is ever
	 * running and stopping when already stopped is harmless.
	 */
	public void keepAlive(boolean keep) {
		if ((keep == true) && (mKeepAlive == false)) {
			mKeepAlive = true;
			
			this.mTimer = new Timer();
			this.mTimer.schedule(new TimerTask() {
					@Override
					public void run() { doKeepAlive(); }
				}, KEEP_TIME, KEEP_TIME);
		} else if ((keep == false) && (mKeepAlive == true)) {
			mKeepAlive = false;
			
			this.mTimer.cancel();
			this.mTimer = null;
		}
	}
	
	/**
	 * Runs on the Timer thread. Any reply above zero counts as alive. A non-200 status, a
	 * non-numeric body or an exception leaves alive false. A new random number is added to each
	 * URL so that repeated requests differ.
	 */
	private void doKeepAlive() {
		String strURL = String.format("http://api.wordserver.example/Recitewords/LoginStateCheck.php?type=2&userid=%d&loginnum=%d&time=%d",
				  UserInfo.self().getUserID(),
				  UserInfo.self().getLoginNum(),
				  new Random().nextInt());
		
		boolean alive = false;
		
		try {
		    HttpClient client = new DefaultHttpClient();
		    client.getParams().setParameter("http.connection.timeout", 5000);
		    
		    HttpGet get = new HttpGet(strURL);
		    HttpResponse response = client.execute(get);
		    
		    if (response.getStatusLine().getStatusCode() == 200) {
		    	String retSrc = EntityUtils.toString(response.getEntity());
		    	int ret = Integer.parseInt(retSrc);
		    	
		    	if (ret > 0) alive = true;
		    }
		} catch (Exception e) {
			TCAgent.onError(UtilAppBase.getActivity(), e);  //发送捕获的错误信息
		} finally {
			// 发消息来通知
			if (alive == false) {
				// 发消息来通知
				Message answerMsg = new Message();
				// Sent from finally so that every tick reaches the handler, including ones where
				// the request threw.
				answerMsg.what = UIMsgHandler.MSG_SESSION_END;
				mUIMsgHandler.sendMessage(answerMsg);
			} else {
				// 事件检测
				Message answerMsg = new Message();
				answerMsg.what = UIMsgHandler.MSG_CHECK_USER_TIME_HINT;
				mUIMsgHandler.sendMessage(answerMsg);
			}
		}
	}
}
