/*
 * Scripted user actions for the integration tests. register and logInElsewhere call the server
 * replacement directly over HTTP, as another device would. openAccountLogin and logIn drive the
 * app's own login screens. Every click is followed by StartedApp.idle, and waitFor adds real
 * sleeps because the app's network threads run outside the main looper. dialog, dialogText and
 * clickDialog work on the latest AlertDialog and fail the test if it is not showing.
 */
package com.evderia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evderia.main.ContainerFragment;
import com.evderia.user.UserLoginETFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowAlertDialog;

import server.WordServer;

/** A user's steps in the started app and on its server replacement: register, log in, click, wait, read the dialog. */
public class UserSteps {

	/** Registers the name (an e-mail address) on the server, as the register screen does. */
	public static void register(String name, String password) throws IOException {
		get("http://api.example/ios/Register.php?third=0&username=" + name + "&pwd=" + password + "&name=" + name);
	}

	/** Logs the user in on another device; returns the user's id. */
	public static int logInElsewhere(String name, String password) throws Exception {
		// Name and password go into the query unencoded; the answer is a JSON array whose first
		// object carries the id.
		String answer = get("http://login-server.example/Recitewords/login_new.php?username=" + name + "&passcode=" + password);
		return new JSONArray(answer).getJSONObject(0).getInt("id");
	}

	/** Opens the login screen and its 帐号 choice, the account login screen. */
	public static UserLoginETFragment openAccountLogin() {
		// The login fragment is shown and its transaction run before its account button is
		// clicked.
		ContainerFragment.GetLoginFragment().show(true);
		StartedApp.idle();
		click(ContainerFragment.GetLoginFragment(), R.id.btnEvderia);
		return ContainerFragment.GetUserLoginETFragment();
	}

	/** Logs in through the account login screen and waits until the app has the user. */
	public static void logIn(String name, String password) throws InterruptedException {
		UserLoginETFragment login = openAccountLogin();
		// The fields are set through the fragment's setters, not typed into its views.
		login.setUserName(name);
		login.setPassword(password);
		click(login, R.id.btnLogin);
		// Waits up to about 5 s for the app to mark the user as logged in.
		waitFor(() -> ContainerFragment.GetLoginFragment().isUserLogin());
	}

	public static void click(Fragment fragment, int id) {
		// Looks the view up in the fragment's own view tree, so the fragment must already have a
		// view.
		fragment.getView().findViewById(id).performClick();
		StartedApp.idle();
	}

	public static String text(Fragment fragment, int id) {
		return text(fragment.getView(), id);
	}

	public static String text(View view, int id) {
		// The view found must be a TextView, or the cast fails.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main thread until done holds (the app's own threads take real time). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms give about 5 s before the assert.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The latest dialog, which must be showing. */
	public static AlertDialog dialog() {
		// The latest dialog created, whether or not it is still open; the assert rejects a
		// dismissed one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The message of the latest dialog: a plain one's, or ViewDialog's. */
	public static String dialogText() {
		AlertDialog dialog = dialog();
		TextView message = (TextView) dialog.findViewById(R.id.message);
		// ViewDialog's layout has R.id.message; a plain dialog has no such view, so the shadow's
		// stored message is used.
		return String.valueOf(message != null ? message.getText() : shadowOf(dialog).getMessage());
	}

	/** Clicks a button of the latest dialog: a plain one's (BUTTON_POSITIVE...), or ViewDialog's (R.id.btn_ok...). */
	public static void clickDialog(int button) {
		// Negative values are AlertDialog's BUTTON_ constants; resource ids are positive, so those
		// are looked up as views.
		AlertDialog dialog = dialog();
		(button < 0 ? dialog.getButton(button) : dialog.findViewById(button)).performClick();
		StartedApp.idle();
	}

	private static String get(String url) throws IOException {
		// Started here too, since these calls can come before the app is started.
		WordServer.ensureStarted();
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body and decodes it as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
