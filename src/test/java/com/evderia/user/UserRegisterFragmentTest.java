/*
 * Goes from the login screen to registration and checks each refusal hint, and a successful
 * registration that closes the form and copies its name and password into the login fields. It
 * also checks that a repeat of the same name is refused, and that isDeviceRegisted turns true once
 * the device id is itself registered as a name.
 */
package com.evderia.user;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.dialogText;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterFragmentTest {

	/**
	 * From the login screen's 注册: hints for empty fields, a name that is no e-mail address and unequal passwords;
	 * a new name registered and handed to the login screen; a taken one refused.
	 * The device check finds the device's id once it is a registered name.
	 */
	@Test
	public void registersANewNameForTheLoginScreenAndRefusesATakenOne() throws Exception {
		StartedApp.start();
		UserLoginETFragment login = UserSteps.openAccountLogin();
		click(login, R.id.textViewRegister);
		UserRegisterFragment register = ContainerFragment.GetUserRegisterFragment();
		assertFalse(register.isHidden());

		// With all fields empty, the name is the first thing checked.
		click(register, R.id.btnRegister);
		assertEquals("请您输入电子邮箱作为用户名！", dialogText());
		fill(register, "reg@mail", "secret1", "secret1");
		click(register, R.id.btnRegister);
		assertEquals("请输入正确的电子邮箱！", dialogText());
		// A valid name with two different passwords gets the mismatch hint.
		fill(register, "reg@mail.example", "secret1", "secret2");
		click(register, R.id.btnRegister);
		assertEquals("两次密码不一致！", dialogText());
		fill(register, "reg@mail.example", "secret1", "secret1");
		click(register, R.id.btnRegister);
		assertEquals("注册成功", dialogText());
		// Confirming the success dialog hands the new name and password to the login screen.
		UserSteps.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(register.isHidden());
		assertEquals("reg@mail.example", text(login, R.id.editTextUserName));
		assertEquals("secret1", text(login, R.id.editTextPassword));

		click(login, R.id.textViewRegister);
		// There is no fill before this click: the test relies on the form still holding the name
		// just registered.
		click(register, R.id.btnRegister);
		assertEquals("该用户名已经存在！", dialogText());

		UserLoginFragment start = ContainerFragment.GetLoginFragment();
		assertFalse(start.isDeviceRegisted());
		// The device id serves as both name and password, and registering it is what makes the
		// check below turn true.
		UserSteps.register(UtilAppBase.getUserDID(), UtilAppBase.getUserDID());
		assertTrue(start.isDeviceRegisted());
	}

	/**
	 * Sets all three fields through the fragment's view, which must already exist; the register
	 * button is clicked separately.
	 */
	private static void fill(UserRegisterFragment register, String name, String password, String password2) {
		((EditText) register.getView().findViewById(R.id.editTextUserName)).setText(name);
		((EditText) register.getView().findViewById(R.id.editTextPassword)).setText(password);
		((EditText) register.getView().findViewById(R.id.editTextPassword2)).setText(password2);
	}
}
