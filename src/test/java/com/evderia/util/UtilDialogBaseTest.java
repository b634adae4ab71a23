/*
 * Shows a UtilDialogBase.MyDialog twice on a plain Robolectric activity and checks each time that
 * it closes by itself after its delay.
 */
package com.evderia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evderia.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilDialogBaseTest {

	/** A MyDialog closes itself after its time, and again each time it is shown once more. */
	@Test
	public void myDialogClosesItselfEachTimeItIsShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UtilDialogBase.MyDialog dialog = new UtilDialogBase.MyDialog(activity, "title", 50);
		for (int i = 0; i < 2; i++) {
			dialog.show();
			assertTrue(dialog.isShowing());
			// The sleep has to outlast the delay of 50 given to the constructor, and idling then
			// runs what the main looper has queued, including the close.
			Thread.sleep(300);
			StartedApp.idle();
			assertFalse(dialog.isShowing());
		}
	}
}
