/*
 * Three runs of the upgrade check where nothing gets installed, reusing awaitCheck from
 * UpgradeManagerTest: with no server, with the server naming the current version, and with a newer
 * version the user postpones.
 */
package com.evderia.upgrade;

import static com.evderia.upgrade.UpgradeManagerTest.awaitCheck;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evderia.StartedApp;
import com.evderia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.WordServer;

/** Where the upgrade check installs nothing: the server is unreachable or names this version, or the user answers 稍后更新. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeNotInstalledTest {

	@Test
	public void unreachableOrSameVersionShowsNothingAndLaterClosesTheOffer() throws Exception {
		// nothing listens on port 80 before StartedApp starts the server replacement
		new UpgradeManager(Robolectric.setupActivity(Activity.class)).autoCheckUpdate();
		// Null means no alert dialog was created at all, not merely that none is showing.
		assertNull(awaitCheck());

		StartedApp.start();	// the server names 1.0, the app's version_name
		// Still null after the start: the same version is not offered.
		assertNull(awaitCheck());

		WordServer.setNewestVersion("1.1");
		MainActivity activity = StartedApp.restart();	// the welcome screen checks again on the next start
		// Now the offer shows, and its negative button is the 稍后更新 choice.
		AlertDialog notice = awaitCheck();
		assertTrue(notice.isShowing());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartedApp.idle();
		assertFalse(notice.isShowing());
		// Postponing closes the offer and starts no activity, so no installer is opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
