/*
 * Runs the upgrade check against WordServer with a newer version named, accepts the offer and
 * follows the download until the installer intent appears, then compares the received package with
 * the server's file. A second test checks version comparison part by part. awaitCheck is shared
 * with UpgradeNotInstalledTest and waits for either the check's dialog or the end of its thread.
 */
package com.evderia.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.WordServer;

/** The upgrade check that the welcome screen runs after the start, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Set before the start, since the check runs during it.
		WordServer.setNewestVersion("1.1");
		MainActivity activity = StartedApp.start();
		AlertDialog notice = awaitCheck();
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(notice).getTitle());
		assertEquals("稍后更新", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The update button is part of the dialog's own layout, so it is found by id rather than
		// as a dialog button.
		Button update = (Button) notice.findViewById(R.id.btnUpdate);
		assertEquals("更新", update.getText().toString());
		update.performClick();
		assertFalse(notice.isShowing());

		// After the click, the progress dialog is the newest one.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消更新", progress.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		Intent intent = null;
		// Up to 50 rounds of 100 ms real time, each also advancing the main looper clock by 100
		// ms, about 5 s in all, until some activity has been started; if none is, intent stays
		// null and the checks below fail.
		for (int i = 0; i < 50 && intent == null; ++i) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// When the installer is started, the progress dialog is already closed and its bar stands
		// at 100.
		assertFalse(progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The file named by the intent's path must hold the same bytes as the server's package.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/mobile/update/evderia.apk")),
				Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
	}

	@Test
	public void versionsCompareByNumberPerPart() {
		// Parts compare as numbers: 10 beats 9, although the text 1.10 sorts before 1.9.
		assertTrue(UpgradeManager.isNewerVersion("1.10", "1.9"));
		// An extra part 1 makes 1.0.1 newer than 1.0, while 1.0 is not taken as newer than 1.0.0.
		assertTrue(UpgradeManager.isNewerVersion("1.0.1", "1.0"));
		assertFalse(UpgradeManager.isNewerVersion("1.0", "1.0.0"));
		assertFalse(UpgradeManager.isNewerVersion("0.9", "1.0"));
	}

	/**
	 * Runs the main looper until the upgrade check shows its dialog or its thread has ended (3 s at
	 * most) and returns the dialog shown last.
	 */
	static AlertDialog awaitCheck() throws InterruptedException {
		// 150 rounds of about 20 ms give the 3 s; each round first runs the main looper so a
		// dialog posted by the check can appear.
		for (int i = 0; i < 150; i++) {
			StartedApp.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog counts, since a dialog left from before may already be closed.
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			// getAllStackTraces lists live threads only, so finding a thread named UpgradeManager
			// means the check is still running.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("UpgradeManager")) {
					// Waits without a timeout for the check to finish, then idles once so a dialog
					// it posted is shown; the result may be null when no dialog was ever created.
					thread.join();
					StartedApp.idle();
					return ShadowAlertDialog.getLatestAlertDialog();
				}
			}
			Thread.sleep(20);
		}
		// After 3 s with neither a showing dialog nor a live thread, the newest dialog is returned
		// even if closed, or null if none exists.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
