/*
 * Owns the one ActivityController the tests share. start makes and sets up MainActivity, then
 * alternates real sleeps with main-looper runs until the container fragment is no longer hidden.
 * restart tears that activity down and wipes the app classes' static state by reflection, so
 * nothing survives that a process death would clear. It then calls start again. idle is the common
 * way every helper lets posted main-thread work run.
 */
package com.evderia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.user.UserInfo;
import com.evderia.user.UserKeepAlive;
import com.evderia.view.ViewDialog;
import com.evderia.view.ViewFullTransparent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.WordServer;

/** Starts the app (with its server replacement) and waits until the welcome screen has handed over to the word list. */
public class StartedApp {

	private static ActivityController<MainActivity> sController;

	public static MainActivity start() throws InterruptedException {
		// The server replacement has to be up before the app makes its first requests.
		WordServer.ensureStarted();
		// setup takes the activity through create, start, post-create, resume and visible.
		sController = Robolectric.buildActivity(MainActivity.class).setup();
		// At most 200 rounds of 20 ms, about 4 s; there is no assert, so the activity is returned
		// even if the container is still hidden.
		for (int i = 0; i < 200 && ContainerFragment.self().isHidden(); i++) {
			Thread.sleep(20);
			idle();
		}
		return sController.get();
	}

	/**
	 * Ends the app as the system would end its process (stop saves its state; the static state is
	 * gone) and starts it again.
	 */
	public static MainActivity restart() throws Exception {
		// Needs a prior start, which set sController.
		sController.pause().stop().destroy();
		idle();
		for (Class<?> c : new Class<?>[] {ContainerFragment.class, MainActivity.class, ViewDialog.class,
				ViewFullTransparent.class, AssetsDatabaseManager.class}) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Object-typed, non-final statics go back to null so the next start rebuilds them;
				// primitive statics and finals keep their values.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					setStatic(field, null);
				}
			}
		}
		// these two make their one instance when the class loads
		setStatic(UserInfo.class.getDeclaredField("sUserInfo"), newInstance(UserInfo.class));
		setStatic(UserKeepAlive.class.getDeclaredField("sUserKeepAlive"), newInstance(UserKeepAlive.class));
		return start();
	}

	private static void setStatic(Field field, Object value) throws IllegalAccessException {
		// Needed to reach private fields.
		field.setAccessible(true);
		field.set(null, value);
	}

	private static Object newInstance(Class<?> c) throws Exception {
		Constructor<?> constructor = c.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** Runs what is posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
