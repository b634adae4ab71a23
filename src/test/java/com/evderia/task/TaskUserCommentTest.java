/*
 * Opens the review task panel for a logged-in user and checks that it shows the user's id and that
 * its button starts a view intent for the app's market page.
 */
package com.evderia.task;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.UserSteps;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskUserCommentTest {

	/** The review task shows the user's number and 开始做任务 opens the app's page in the market. */
	@Test
	public void showsTheUserNumberAndOpensTheReviewPage() throws Exception {
		// The account must exist before the start, and the login needs the started activity.
		UserSteps.register("task@mail.example", "pw1");
		MainActivity activity = StartedApp.start();
		UserSteps.logIn("task@mail.example", "pw1");
		TaskUserComment task = ContainerFragment.GetTaskUserComment();
		// ShowOnTop then idle, so the panel is visible and its view is filled before its text is
		// read.
		ContainerFragment.GetStatusMgr().ShowOnTop(task);
		StartedApp.idle();
		assertEquals(String.valueOf(UserInfo.self().getUserID()), text(task, R.id.textViewStuNum));

		click(task, R.id.btnDoTask);
		// The intent the click started; a null here would fail on the next line.
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=com.evderia", review.getDataString());
	}
}
