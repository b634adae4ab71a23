package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.dialogText;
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

@RunWith(RobolectricTestRunner.class)
public class UserThirdBindEmailFragmentTest {

	/** QQ and Sina sign-ins are refused and the failure shows; the bind screen binds an email through the server once. */
	@Test
	public void thirdPartyLoginFailsAndBindEmailBindsThroughTheServer() throws Exception {
		UserSteps.register("taken@mail.example", "pw1");
		UserSteps.register("third@mail.example", "pw2");
		int id = UserSteps.logInElsewhere("third@mail.example", "pw2");
		StartedApp.start();
		UserLoginFragment login = ContainerFragment.GetLoginFragment();
		login.show(true);
		StartedApp.idle();
		for (int button : new int[] {R.id.btnQQ, R.id.btnSina}) {
			click(login, button);
			assertEquals("糟糕，使用第三方登录失败", dialogText());
			UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals("sina", ContainerFragment.GetThirdConnectFragment().getThirdName());
		assertFalse(login.isUserLogin());
		assertFalse(login.isHidden());

		UserInfo.self().setUserID(id);	// as a granted sign-in would
		UserThirdBindEmailFragment bind = ContainerFragment.GetUserThirdBindEmailFragment();
		ContainerFragment.GetStatusMgr().ShowOnTop(bind);
		StartedApp.idle();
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
		click(bind, R.id.btnBind);
		assertEquals("邮箱已被绑定，请您输入新邮箱", dialogText());
	}
}
