package com.evderia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;

import org.robolectric.Robolectric;

import server.WordServer;

/** Starts the app (with its server replacement) and waits until the welcome screen has handed over to the word list. */
public class StartedApp {

	public static MainActivity start() throws InterruptedException {
		WordServer.ensureStarted();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 200 && ContainerFragment.self().isHidden(); i++) {
			Thread.sleep(20);
			idle();
		}
		return activity;
	}

	/** Runs what is posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
