package com.evderia.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.evderia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.WordServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	private Activity activity;

	@Before
	public void start() {
		WordServer.ensureStarted();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void resetServer() {
		WordServer.setNewestVersion("1.0");
	}

	@Test
	public void versionsCompareByNumberPerPart() {
		assertTrue(UpgradeManager.isNewerVersion("1.10", "1.9"));
		assertTrue(UpgradeManager.isNewerVersion("1.0.1", "1.0"));
		assertFalse(UpgradeManager.isNewerVersion("1.0", "1.0.0"));
		assertFalse(UpgradeManager.isNewerVersion("0.9", "1.0"));
	}

	@Test
	public void currentVersionShowsNothing() throws Exception {
		WordServer.setNewestVersion("1.0");
		check();
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		WordServer.setNewestVersion("1.1");
		check();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(notice).getTitle());
		notice.findViewById(R.id.btnUpdate).performClick();

		AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(progress.findViewById(R.id.update_progress) instanceof ProgressBar);
		Intent intent = null;
		for (int i = 0; i < 50 && intent == null; ++i) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			intent = shadowOf(activity).getNextStartedActivity();
		}
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertTrue(new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())).startsWith("Placeholder"));
	}

	private void check() throws InterruptedException {
		new UpgradeManager(activity).autoCheckUpdate();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("UpgradeManager")) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
