/*
 * Logs in a user whose licence the server refuses and steps the keep-alive timer by hand with
 * tick. Each tick repeats the buy prompt until a login from elsewhere makes the next tick end the
 * session, stop the timer and log out. tick calls the private doKeepAlive through reflection on
 * the UserKeepAlive instance instead of waiting for the timer.
 */
package com.evderia.user;

import static com.evderia.UserSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserKeepAliveTest {

	/**
	 * Start of the buy prompt's text; the prompt is matched by prefix, and the rest is not
	 * checked.
	 */
	private static final String BUY_PROMPT = "您已经没有本产品的可用时长";

	/**
	 * The licence server refuses, so the buy prompt follows the login (购买 opens the buy screen) and each keep-alive tick;
	 * once the user logs in elsewhere the next tick ends the session with its dialog and logs out.
	 */
	@Test
	public void licenceRefusedPromptsToBuyAndALoginElsewhereEndsTheSession() throws Exception {
		UserSteps.register("session@mail.example", "pw1");
		StartedApp.start();
		UserSteps.logIn("session@mail.example", "pw1");
		// Neither the licence nor a purchase is valid, so the prompt must follow the login.
		assertFalse(UserInfo.self().getUTValid());
		assertFalse(UserInfo.self().isVIPTTT());	// nor does the purchase server know a payment
		assertTrue(dialogText().startsWith(BUY_PROMPT));
		assertEquals("购买", ((TextView) UserSteps.dialog().findViewById(R.id.title)).getText().toString());
		UserSteps.clickDialog(R.id.btn_cancel);	// 购买
		assertFalse(ContainerFragment.GetUserBuyFragment().isHidden());

		// A tick while the licence is still refused brings the same prompt back.
		tick();
		assertTrue(dialogText().startsWith(BUY_PROMPT));
		UserSteps.clickDialog(R.id.btn_ok);	// 取消

		UserSteps.logInElsewhere("session@mail.example", "pw1");
		// The other login already shows as an ended session before the next tick.
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION, UserInfo.self().checkUserTime());
		tick();
		assertEquals("您当前网络连接超时或已在别处登录！", dialogText());
		// The ending tick also drops the timer, so a further tick here would fail its first check.
		assertNull(UserKeepAlive.self().mTimer);
		// The session-end dialog's positive button performs the logout checked below.
		UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ContainerFragment.GetLoginFragment().isUserLogin());
		assertFalse(ContainerFragment.GetLoginFragment().isHidden());
		assertTrue(ContainerFragment.GetUserBuyFragment().isHidden());
		assertEquals(-1, UserInfo.self().getUserID());
		// The stored login id also reads -1, the same as the default passed in.
		assertEquals(-1, UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1));
	}

	/** The test's clock: the keep-alive timer (10 minutes) is scheduled; its period has passed and its task runs. */
	private static void tick() throws Exception {
		// Asserting the timer first means a tick is only simulated while a real timer is
		// scheduled.
		assertNotNull(UserKeepAlive.self().mTimer);
		// getDeclaredMethod finds the non-public method and setAccessible lets invoke call it; an
		// exception thrown inside arrives wrapped by invoke.
		Method task = UserKeepAlive.class.getDeclaredMethod("doKeepAlive");
		task.setAccessible(true);
		task.invoke(UserKeepAlive.self());
		// Idles so the dialogs and fragment changes the task posted are in place before the caller
		// asserts.
		StartedApp.idle();
	}
}
