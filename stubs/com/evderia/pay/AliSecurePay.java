/*
 * Stand-in for the app's Alipay secure-payment wrapper (com.evderia.pay.AliSecurePay): billing is
 * not rebuilt. Every payment answers unpaid; only a test's own call to setPaidForTest makes it paid.
 */
package com.evderia.pay;

import android.app.Activity;
import android.util.Log;

public class AliSecurePay {
	private static final String LOG_TAG = "AliSecurePay";

	private static boolean sPaidForTest = false;

	public interface PayCallback {
		void onPayReturn(boolean SUCCESS, String STR);
	}

	private String mOrderNum;
	private PayCallback mPayCallback = null;

	public AliSecurePay(Activity activity, int userId, String orderNum, String productName, String productDesc) {
		mOrderNum = orderNum;
		Log.v(LOG_TAG, "order " + orderNum + " of user " + userId + ": " + productName + ", " + productDesc);
	}

	public void setPayCallback(PayCallback callback) {
		mPayCallback = callback;
	}

	public void pay(double money) {
		Log.v(LOG_TAG, "pay " + money + " for order " + mOrderNum + ", paid: " + sPaidForTest);
		if (mPayCallback != null) {
			mPayCallback.onPayReturn(sPaidForTest, sPaidForTest ? "支付成功" : "支付未完成，请您稍后再试");
		}
	}

	/** Only tests call this. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}
}
