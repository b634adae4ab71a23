/*
 * Drives the third-party sign-in path from start to finish under Robolectric. UserSteps registers
 * an e-mail account and clicks buttons, StartedApp starts and idles the app, ThirdSdk is told
 * which sign-in to grant next, and ContainerFragment hands out the login and bind fragments. The
 * steps depend on their order: the registered address must exist before the bind step so the
 * duplicate check fires, and the logout must come before the second grant so the returning account
 * can sign in again.
 */
package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.dialogText;
import static com.evderia.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import third.ThirdSdk;

@RunWith(RobolectricTestRunner.class)
public class UserThirdBindEmailFragmentTest {

	/**
	 * Refused QQ and Sina sign-ins show the failure. A granted QQ sign-in logs the account in to the server, binds an e-mail
	 * first, then logs in with the licence check; the same account's next sign-in skips the binding.
	 */
	@Test
	public void grantedThirdPartySignInBindsAnEmailThenLogsIn() throws Exception {
		// This is the address the bind step later rejects as already bound.
		UserSteps.register("taken@mail.example", "pw1");
		StartedApp.start();
		UserLoginFragment login = ContainerFragment.GetLoginFragment();
		login.show(true);
		StartedApp.idle();
		// With no login granted through ThirdSdk, both buttons end in the same failure dialog,
		// which must be dismissed before the next click.
		for (int button : new int[] {R.id.btnQQ, R.id.btnSina}) {
			click(login, button);
			assertEquals("糟糕，使用第三方登录失败", dialogText());
			UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		}
		// The fragment keeps the name of the last provider tried, which is the second one in the
		// loop.
		assertEquals("sina", ContainerFragment.GetThirdConnectFragment().getThirdName());
		assertFalse(login.isUserLogin());

		ThirdSdk.grantNextLoginForTest("qq-openid-1", "小明");
		click(login, R.id.btnQQ);
		UserThirdBindEmailFragment bind = ContainerFragment.GetUserThirdBindEmailFragment();
		waitFor(() -> !bind.isHidden());
		assertEquals("小明", UserInfo.self().getNickName());
		int id = UserInfo.self().getUserID();
		// The server account already exists with the QQ nickname, yet the app counts as logged in
		// only after the binding.
		assertFalse(login.isUserLogin());
		click(bind, R.id.btnBind);
		assertEquals("请您输入电子邮箱作为用户名！", dialogText());
		EditText email = (EditText) bind.getView().findViewById(R.id.editTextUserName);
		email.setText("taken@mail.example");
		click(bind, R.id.btnBind);
		assertEquals("邮箱已被绑定，请您输入新邮箱", dialogText());
		email.setText("new@mail.example");
		click(bind, R.id.btnBind);
		assertEquals("绑定成功", dialogText());
		UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(bind.isHidden());
		assertTrue(login.isUserLogin());
		assertTrue(login.isHidden());
		assertTrue(dialogText().startsWith("您已经没有本产品的可用时长"));	// the licence check followed

		login.userLogout();
		ThirdSdk.grantNextLoginForTest("qq-openid-1", "小明");
		click(login, R.id.btnQQ);
		waitFor(login::isUserLogin);
		// The user ID is the same as after the first sign-in and the user name is now the bound
		// address, so no second account was made and the bind screen stays hidden.
		assertEquals(id, UserInfo.self().getUserID());
		assertEquals("new@mail.example", UserInfo.self().getUserName());
		assertTrue(bind.isHidden());
	}
}
