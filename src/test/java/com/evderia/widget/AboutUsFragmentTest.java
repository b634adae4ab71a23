/*
 * Exercises the about-us screen's buttons after showing it through ContainerFragment. Every click
 * goes through the helper that clicks on the saved view and idles the main looper, so dialogs,
 * toasts and started intents exist before the assertions read them. Shares end in a failure toast,
 * the SMS and e-mail buttons are read back as intents started from the main activity, and feedback
 * and Back are judged by the fragments' hidden state.
 */
package com.evderia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {
	/**
	 * Root view of the shown fragment, set before any click because the click helper reads it.
	 */
	private View mView;

	/**
	 * Weibo and WeChat shares go to the third-party stand-in, which sends nothing; SMS and email
	 * carry the promotion text; feedback opens on top and Back returns from each screen.
	 */
	@Test
	public void sharesAndRecommendsTheAppAndOpensFeedback() throws Exception {
		MainActivity main = StartedApp.start();
		ContainerFragment.ShowHelpAboutUsFragment(true);
		StartedApp.idle();
		AboutUsFragment about = ContainerFragment.GetHelpAboutUsFragment();
		assertFalse(about.isHidden());
		mView = about.getView();

		// The toast record is reset first so the latest toast belongs to this button.
		for (int id : new int[] {R.id.btnSinaWeibo, R.id.btnTencentWeibo}) {
			ShadowToast.reset();
			click(id);
			assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		click(R.id.btnWeixin);
		// Picks the second entry of the choice dialog that the WeChat button opens, which then
		// fails like the other shares.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		click(R.id.btnSMS);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals(about.EVDERIA_TEXT, sms.getStringExtra("sms_body"));
		click(R.id.btnEmail);
		// The e-mail intent arrives wrapped: the started activity is a chooser that carries the
		// send intent in EXTRA_INTENT.
		Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(about.EVDERIA_TEXT, email.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.btnFeedback);
		Feedback feedback = ContainerFragment.GetFeedback();
		assertFalse(feedback.isHidden());
		feedback.getView().findViewById(R.id.btnBack).performClick();
		StartedApp.idle();
		assertTrue(feedback.isHidden());
		// Back on the feedback form returns to the about screen, which stayed shown underneath.
		assertFalse(about.isHidden());
		click(R.id.btnBack);
		assertTrue(about.isHidden());
	}

	private void click(int id) {
		mView.findViewById(id).performClick();
		StartedApp.idle();
	}
}
