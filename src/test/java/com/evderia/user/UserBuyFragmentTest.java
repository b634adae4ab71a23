/*
 * Logs a new user in, goes through the buy prompt to the buy screen and pays for two choices. The
 * first is left unpaid: its order request must carry the app's channel, and it must leave the user
 * without time. The second comes after setPaidForTest(true) and must set the new-purchase flag
 * without a further toast. The AliSecurePay log then proves one pay call per choice, in order.
 */
package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;
import com.evderia.pay.AliSecurePay;
import com.evderia.util.UtilAppBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserBuyFragmentTest {

	/** Each choice gets an order (with the app's channel) and pays through AliSecurePay: unpaid shows the failure and grants nothing; paid (the test's call) marks the new time. */
	@Test
	public void unpaidChoiceShowsTheFailureAndAPaidOneMarksTheNewTime() throws Exception {
		UserSteps.register("buyer@mail.example", "pw1");
		StartedApp.start();
		UserSteps.logIn("buyer@mail.example", "pw1");
		UserSteps.clickDialog(R.id.btn_cancel);	// 购买 on the buy prompt
		UserBuyFragment buy = ContainerFragment.GetUserBuyFragment();
		// The buy screen shows the logged-in name.
		assertEquals("buyer@mail.example", text(buy, R.id.textViewUserName));

		ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out of this process is swapped for an autoflushing buffer during the first click,
		// so the order request's printed text can be searched.
		System.setOut(new PrintStream(serverLog, true));
		try {
			click(buy, R.id.btnBuy3);
		} finally {
			// Restored in finally, so a failing click does not leave the rest of the run writing
			// into the buffer.
			System.setOut(stdout);
		}
		// The whole captured text is the failure message, to show what was sent instead.
		assertTrue(serverLog.toString(), serverLog.toString().contains("Channel=evderia"));	// the manifest's TD_CHANNEL_ID
		assertEquals("支付未完成，请您稍后再试", ShadowToast.getTextOfLatestToast());
		// The new-purchase flag is still at its default, false, and the time check stays invalid.
		assertFalse(UtilAppBase.DataGetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, false));
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_INVALID, UserInfo.self().checkUserTime());

		AliSecurePay.setPaidForTest(true);
		click(buy, R.id.btnBuy30);
		// Still one toast, the failure from the first choice: the paid choice adds none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(UtilAppBase.DataGetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, false));
		String pays = ShadowLog.getLogsForTag("AliSecurePay").toString();
		// (?s) lets .* cross line breaks in the joined log; the pattern demands pay 6.0 and then
		// pay 30.0, each for an 18-digit order number.
		assertTrue(pays, pays.matches("(?s).*pay 6\\.0 for order \\d{18}.*pay 30\\.0 for order \\d{18}.*"));
	}
}
