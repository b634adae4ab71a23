/*
 * Drives the feedback form through its checks and its sending, opening it the way a user does,
 * from the index screen's right button and then the settings screen. Each send clicks the send
 * button and compares the latest alert dialog's message, so every step depends on the field values
 * left by the earlier ones. The server is first left unstarted so the send fails; then WordServer
 * is started and its console output is captured to check what arrived.
 */
package com.evderia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.WordServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private View mView;

	/**
	 * Settings' 关于我们 opens the form. Empty and too long entries get their hints; with the server
	 * replacement not running the send fails; once it runs, the chosen category, the text and the
	 * contacts reach it. Back closes the form.
	 */
	@Test
	public void sendFailsWithoutTheServerThenReachesIt() throws Exception {
		// the app starts as StartedApp starts it, but without the server replacement
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls up to 200 times at 20 ms, about 4 s, while the container fragment is still hidden,
		// idling the main looper each time so that startup can finish.
		for (int i = 0; i < 200 && ContainerFragment.self().isHidden(); i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}
		ContainerFragment.GetIndexFragment().getView().findViewById(R.id.btnRight).performClick();
		StartedApp.idle();
		ContainerFragment.GetSettingFragment().getView().findViewById(R.id.btnSettingAboutUs).performClick();
		StartedApp.idle();
		Feedback feedback = ContainerFragment.GetFeedback();
		assertFalse(feedback.isHidden());
		mView = feedback.getView();

		send("请您输入反馈信息");
		// Choosing the second category swaps the selected and unselected backgrounds of the two
		// category images, and this choice shows up as title=bug in the sent feedback.
		click(R.id.txt2);
		assertEquals(R.drawable.words_selected, shadowOf(mView.findViewById(R.id.img2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.words_unselect, shadowOf(mView.findViewById(R.id.img1).getBackground()).getCreatedFromResId());
		type(R.id.editText, "x".repeat(1001));
		// The counter shows the text length, 1001 here, which the next send rejects as too long.
		assertEquals("1001", ((TextView) mView.findViewById(R.id.txtCount)).getText().toString());
		send("您输入的反馈意见太长了，请精简一下吧");
		type(R.id.editText, "查词太慢 & 卡");
		// The text has 8 characters: four Chinese characters, a space, the ampersand, another
		// space and one more character.
		assertEquals("8", ((TextView) mView.findViewById(R.id.txtCount)).getText().toString());
		// Once the text passes, each contact field is checked in turn: 31 digits for the phone, 21
		// for QQ and 101 characters for the e-mail are each rejected, and each valid value then
		// stays in place for the later checks.
		type(R.id.etPhoneNum, "1".repeat(31));
		send("您输入的手机号码太长了，请换一个吧");
		type(R.id.etPhoneNum, "13800000000");
		type(R.id.etQQ, "1".repeat(21));
		send("您输入的QQ号码太长了，请换一个吧");
		type(R.id.etQQ, "10001");
		type(R.id.etEmail, "a".repeat(101));
		send("您输入的Email太长了，请换一个吧");
		type(R.id.etEmail, "a@b.example");
		send("糟糕，与服务器连接中断，反馈失败");

		// With the server running, System.out is swapped for a UTF-8 buffer around this one send
		// and restored in finally, so the server's log line can be searched and the console comes
		// back even if the send fails.
		WordServer.ensureStarted();
		PrintStream console = System.out;
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		System.setOut(new PrintStream(server, true, "UTF-8"));
		try {
			send("反馈成功");
		} finally {
			System.setOut(console);
		}
		// The body carries the typed text with a suffix naming the platform and the version,
		// followed by the three contact fields as typed.
		assertTrue(server.toString("UTF-8").contains("feedback {title=bug, body=查词太慢 & 卡--From android,version:1.0, "
				+ "PhoneNum=13800000000, QQ=10001, Email=a@b.example}"));

		click(R.id.btnBack);
		assertTrue(feedback.isHidden());
	}

	private void click(int id) {
		mView.findViewById(id).performClick();
		StartedApp.idle();
	}

	private void type(int id, String text) {
		((TextView) mView.findViewById(id)).setText(text);
	}

	/** Sends the form and checks the message that answers it. */
	private void send(String message) {
		click(R.id.btnSend);
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
