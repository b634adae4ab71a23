/*
 * Checks HelperHttp's one-request-at-a-time rule against the server replacement. Three posts in a
 * row should give one body, the version file. A post after the worker ends should give the update
 * file. The test joins mThread to wait for the worker, then runs the main looper so the callback
 * posted there can run.
 */
package com.evderia.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperHttpTest {

	/**
	 * The body reaches the callback on the UI thread; a call while one runs is dropped, the next one after it is taken;
	 * a call with no URL blocks none after it.
	 */
	@Test
	public void bodyReachesTheCallbackOnTheUiThreadAndACallWhileOneRunsIsDropped() throws Exception {
		StartedApp.start();
		String update = ContainerFragment.DOMAIN_URL + "mobile/update/";
		final List<String> bodies = new ArrayList<String>();
		final List<Thread> threads = new ArrayList<Thread>();
		HelperHttp.MyTaskCallback callback = new HelperHttp.MyTaskCallback() {
			@Override
			public void onCallback(String json) {
				bodies.add(json);
				threads.add(Thread.currentThread());
			}
		};
		HelperHttp http = new HelperHttp();
		// An empty URL comes first; the assertions require that it neither delivers a body nor
		// blocks the next post.
		http.postHttpGetTask("", callback);
		http.postHttpGetTask(update + "version.json", callback);
		// Posted while the version request is still running, so it is dropped.
		http.postHttpGetTask(update + "evderia.apk", callback);
		// Waits for the worker thread; idle then runs the callback it posted.
		http.mThread.join();
		StartedApp.idle();
		assertEquals(1, bodies.size());
		assertEquals("1.0", new JSONObject(bodies.get(0)).getString("version"));

		http.postHttpGetTask(update + "evderia.apk", callback);
		http.mThread.join();
		StartedApp.idle();
		assertEquals(2, bodies.size());
		// The body comes back as a String; encoding it again as UTF-8 must give the stub file's
		// bytes.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/mobile/update/evderia.apk")), bodies.get(1).getBytes("UTF-8"));
		// The callback ran on the test's own thread, which is the main looper thread under
		// Robolectric.
		assertEquals(Thread.currentThread(), threads.get(0));
		assertEquals(Thread.currentThread(), threads.get(1));
	}
}
