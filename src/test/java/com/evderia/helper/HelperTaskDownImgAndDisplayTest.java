/*
 * Runs the image download-and-display task on Robolectric against a local server that holds a
 * single small PNG. The first test runs the task twice for the same URL. The first run fetches the
 * image and stores it, under the MD5 of its URL, in the product image directory. The second run
 * reads that file, so the server counts only one request. The second test uses the task's stop
 * callback to check two failures, a 404 and a body cut short. Each must report failure and leave
 * no file, and a later call must fetch the image again.
 */
package com.evderia.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evderia.OneFileServer;
import com.evderia.StartedApp;
import com.evderia.main.MainActivity;
import com.evderia.main.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelperTaskDownImgAndDisplayTest {
	/**
	 * The PNG bytes as served; the cached file must match them exactly.
	 */
	private byte[] png;
	private OneFileServer server;
	private String base;

	/** Serves an 8 x 6 PNG as /img.png. */
	@Before
	public void startServer() throws Exception {
		// An all-black 8 by 6 image is encoded here, so the bytes depend on nothing outside the
		// test.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
		png = out.toByteArray();
		server = new OneFileServer("/img.png", png);
		base = server.url("/");
	}

	@After
	public void stopServer() {
		// Stops the server after every test, so each test starts with a fresh one and a request
		// count of zero.
		server.stop();
	}

	@Test
	public void downloadsTheImageUnderItsMd5NameShowsItAndUsesTheCachedFileNextTime() throws Exception {
		MainActivity activity = StartedApp.start();
		String url = base + "img.png";
		// The path the task is expected to cache to: the URL's MD5, as a file name in the product
		// image directory.
		File file = new File(MainFragment.getProductImagesAppTempDir(), HelperMd5Util.MD5(url));
		// Two passes, each with a new view. The second pass must be served from the file the first
		// one wrote.
		for (int i = 0; i < 2; i++) {
			ImageView view = new ImageView(activity);
			new HelperTaskDownImgAndDisplay(url, view).start();
			// Polls at most 250 times at 20 ms, about 5 seconds in all, and idles the main looper
			// each time so that work posted there can set the drawable.
			for (int wait = 0; wait < 250 && view.getDrawable() == null; wait++) {
				Thread.sleep(20);
				StartedApp.idle();
			}
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The server's image is 8 pixels wide, so a width of 4 here is 8 / 2.
			assertEquals(4, bitmap.getWidth());	// sampled at 2
			// On both passes the view must hold this exact bitmap and the cached file's path under
			// MainFragment's two tags.
			assertSame(bitmap, view.getTag(MainFragment.sImageBitmapTag));
			assertEquals(file.getPath(), view.getTag(MainFragment.sImagePathTag));
			// The cached file matches the served PNG byte for byte.
			assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		}
		// Only one request across two passes: the second pass read the file instead of
		// downloading.
		assertEquals(1, server.requests.get());
	}

	/** A missing image and one cut off half way are reported and leave no file; the next call fetches the image again. */
	@Test
	public void failedDownloadsAreReportedLeaveNoFileAndTheNextCallFetchesAgain() throws Exception {
		// The application context is enough here because the view is never attached to a window.
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		assertFalse(download(base + "none.png", view));
		// getImageFullPath must name the same path the task writes to. A 404 must not leave even
		// an empty file there.
		assertFalse(new File(HelperTaskDownImgAndDisplay.getImageFullPath(base + "none.png")).exists());
		// The server breaks off its next response part way, so the task receives a partial body.
		server.cutNext = true;
		assertFalse(download(base + "img.png", view));
		File file = new File(HelperTaskDownImgAndDisplay.getImageFullPath(base + "img.png"));
		assertFalse(file.exists());
		// The failed downloads set no drawable on the view.
		assertNull(view.getDrawable());
		assertTrue(download(base + "img.png", view));
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		// Three requests: the 404, the cut-off body and the full fetch. This shows neither failure
		// left a file that the last call could reuse.
		assertEquals(3, server.requests.get());
	}

	private static boolean download(String url, ImageView view) throws InterruptedException {
		// Capacity one: each run reports exactly one result, and add would throw if a second one
		// arrived.
		final BlockingQueue<Boolean> result = new ArrayBlockingQueue<Boolean>(1);
		new HelperTaskDownImgAndDisplay(url, view, new HelperTaskDownImgAndDisplay.MyTaskStopCallback() {
			@Override
			public void onStop(boolean success, String image_full_path) {
				result.add(success);
			}
		}).start();
		// If no callback arrives within 5 seconds, poll returns null and unboxing it into a
		// boolean throws, which fails the test.
		boolean success = result.poll(5, TimeUnit.SECONDS);
		// Runs main-looper work posted after the callback before the caller inspects the view.
		StartedApp.idle();
		return success;
	}
}
