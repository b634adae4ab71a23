/*
 * Opens the user centre for a logged-in user without time and checks the name and id shown, the
 * hint from the time button, and that 续费 opens the buy screen. It then checks that a confirmed
 * logout clears the user and returns to the login screen with the centre and buy screen hidden.
 */
package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.dialogText;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

	/** Name and id, the time check with its hint, 续费 to the buy screen, and logout after asking. */
	@Test
	public void showsTheUserChecksTimeRenewsAndLogsOut() throws Exception {
		UserSteps.register("centre@mail.example", "pw1");
		StartedApp.start();
		UserSteps.logIn("centre@mail.example", "pw1");
		UserSteps.clickDialog(R.id.btn_ok);	// 取消 on the buy prompt
		UserCenterFragment centre = ContainerFragment.GetUserCenterFragment();
		// ShowOnTop then idle, so the centre's view is filled before it is read.
		ContainerFragment.GetStatusMgr().ShowOnTop(centre);
		StartedApp.idle();
		assertEquals("centre@mail.example", text(centre, R.id.textViewUserName));
		// The id label holds the user's id as a decimal number.
		assertEquals(String.valueOf(UserInfo.self().getUserID()), text(centre, R.id.textViewUserID));

		click(centre, R.id.btnTime);
		assertTrue(dialogText().startsWith("您已经没有本产品的可用时长"));
		// The hint's ok button closes it, so the next click reaches the centre.
		UserSteps.clickDialog(R.id.btn_ok);
		click(centre, R.id.btnRenew);
		assertFalse(ContainerFragment.GetUserBuyFragment().isHidden());

		click(centre, R.id.btnLogout);
		assertEquals("您确定要注销账号吗？", dialogText());
		// Only the positive answer of the confirm dialog logs out.
		UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ContainerFragment.GetLoginFragment().isUserLogin());
		assertEquals(-1, UserInfo.self().getUserID());
		// Logout hides both the centre and the buy screen opened by 续费, leaving the login screen
		// on top.
		assertTrue(centre.isHidden());
		assertTrue(ContainerFragment.GetUserBuyFragment().isHidden());
		assertFalse(ContainerFragment.GetLoginFragment().isHidden());
	}
}
