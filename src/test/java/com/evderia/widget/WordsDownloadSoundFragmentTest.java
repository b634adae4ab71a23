/*
 * Switches the download fragment by hand between its downloading state and its failure state and
 * checks the views each state shows, while a counting listener records clicks on the single option
 * button. The fragment is first shown through ContainerFragment, so after each click its hidden
 * state tells whether the button also closed it.
 */
package com.evderia.widget;

import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordsDownloadSoundFragmentTest {

	/**
	 * Downloading shows the progress and a cancel button that calls the listener; after a failure
	 * the hint shows and the button closes the view.
	 */
	@Test
	public void showsProgressWhileDownloadingAndClosesAfterAFailure() throws Exception {
		StartedApp.start();
		WordsDownloadSoundFragment fragment = ContainerFragment.GetWordsDownloadSoundFragment();
		View view = fragment.getView();
		// A one-element array lets the lambda count its calls.
		final int[] options = {0};
		fragment.setOnOptionListener(() -> options[0]++);
		ContainerFragment.ShowDownloadFragment(true);
		StartedApp.idle();

		fragment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOADING);
		fragment.SetProgress(40);
		assertEquals(View.VISIBLE, view.findViewById(R.id.progressBarDownloadSound).getVisibility());
		assertEquals("40%", text(view, R.id.textViewDownloadPercent));
		assertEquals(View.GONE, view.findViewById(R.id.textViewDownloadFailureHint).getVisibility());
		assertEquals("取消", text(view, R.id.btnDownloadOption));
		view.findViewById(R.id.btnDownloadOption).performClick();
		StartedApp.idle();
		assertEquals(1, options[0]);
		// While downloading, the button only calls the listener and leaves the fragment shown.
		assertFalse(fragment.isHidden());

		fragment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOAD_FAILURE);
		assertEquals(View.GONE, view.findViewById(R.id.progressBarDownloadSound).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.textViewDownloadFailureHint).getVisibility());
		assertEquals("确定", text(view, R.id.btnDownloadOption));
		view.findViewById(R.id.btnDownloadOption).performClick();
		StartedApp.idle();
		assertEquals(2, options[0]);
		// After a failure, the same button calls the listener a second time and also hides the
		// fragment.
		assertTrue(fragment.isHidden());
	}
}
