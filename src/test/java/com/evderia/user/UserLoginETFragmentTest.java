/*
 * Takes a registered user through the account login: the loading view, a wrong password's hint,
 * then a correct login that saves the id and an encrypted password and starts the keep-alive
 * timer. A restart follows, whose kept name and password log in again. doStartEvderia is called
 * both before and after the saved id exists, with its callback values collected in easyLogins. The
 * forgotten-password link must load its page in the third-party connect view.
 */
package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.dialogText;
import static com.evderia.UserSteps.text;
import static com.evderia.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilDes;
import com.evderia.widget.ThirdConnectFragment;
import com.evderia.widget.WidgetLoadingFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginETFragmentTest {

	/**
	 * The loading view while it runs, a wrong password's hint, then the login with its licence check; after a restart the kept
	 * name and password log in again, as the saved id does (UserLoginFragment.doStartEvderia); 忘记密码 opens its page.
	 */
	@Test
	public void logsInKeepsNameAndPasswordAndLogsInAgainAfterRestart() throws Exception {
		UserSteps.register("login@mail.example", "pw1234");
		MainActivity activity = StartedApp.start();
		// Each doStartEvderia call passes one Boolean to its callback, and the list keeps them in
		// call order.
		List<Boolean> easyLogins = new ArrayList<Boolean>();
		ContainerFragment.GetLoginFragment().doStartEvderia(easyLogins::add);	// no saved id yet
		UserLoginETFragment login = UserSteps.openAccountLogin();
		login.setUserName("login@mail.example");
		login.setPassword("wrong");
		// A direct click with only pending transactions run, so the loading fragment is caught
		// visible before the looper is idled.
		login.getView().findViewById(R.id.btnLogin).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		WidgetLoadingFragment loading = ContainerFragment.GetWidgetLoadingFragment();
		assertFalse(loading.isHidden());
		assertEquals("正在登录", text(loading, R.id.textViewLoading));
		// Waits for the loading view to hide, which the wrong password's result must bring.
		waitFor(loading::isHidden);
		assertEquals("糟糕，账号或密码错误，登录失败", dialogText());

		login.setPassword("pw1234");
		click(login, R.id.btnLogin);
		// waitFor polls until the login fragment reports a logged-in user.
		waitFor(() -> ContainerFragment.GetLoginFragment().isUserLogin());
		int id = UserInfo.self().getUserID();
		assertEquals("login@mail.example", UserInfo.self().getNickName());
		// The id is saved as the login user id.
		assertEquals(id, UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1));
		assertNotNull(UserKeepAlive.self().mTimer);
		// The new account has no licence, so the buy prompt follows the login.
		assertTrue(dialogText().startsWith("您已经没有本产品的可用时长"));	// the licence check followed
		String kept = UtilAppBase.DataGetString(UtilAppBase.KEY_LOGIN_PASSWORD, "");
		// The kept password differs from the typed one, and UtilDes decrypts it back to the typed
		// one.
		assertNotEquals("pw1234", kept);
		assertEquals("pw1234", new UtilDes().decrypt(kept));

		StartedApp.restart();
		// After the restart the fragment is fetched again, because the old reference belongs to
		// the earlier activity.
		login = ContainerFragment.GetUserLoginETFragment();
		assertEquals("login@mail.example", text(login, R.id.editTextUserName));
		assertEquals("pw1234", text(login, R.id.editTextPassword));
		// Called directly to run the start-time login with the kept name and password.
		login.onMainActivityStart();
		waitFor(() -> ContainerFragment.GetLoginFragment().isUserLogin());
		assertEquals(id, UserInfo.self().getUserID());
		int loginNum = UserInfo.self().getLoginNum();
		ContainerFragment.GetLoginFragment().doStartEvderia(easyLogins::add);	// with the saved id
		// false comes from the first call, made before any id was saved, and true from the second,
		// made with the saved id.
		assertEquals("[false, true]", easyLogins.toString());
		// The second call also counts one more login for the user.
		assertEquals(loginNum + 1, UserInfo.self().getLoginNum());

		click(login, R.id.textViewForgetPassword);
		ThirdConnectFragment third = ContainerFragment.GetThirdConnectFragment();
		assertFalse(third.isHidden());
		// The web view's last loaded URL must be the forget-password page.
		assertEquals("http://login-server.example/Recitewords/forget_password.php",
				shadowOf((WebView) third.getView().findViewById(R.id.webView01)).getLastLoadedUrl());
	}
}
