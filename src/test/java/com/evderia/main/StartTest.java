/*
 * Creates MainActivity through separate lifecycle calls so the welcome fragment can be seen alone,
 * then finishes starting it and waits until the welcome hides, expecting the word list and
 * container to show the default course's first page.
 */
package com.evderia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the welcome screen, then the word list of the default course (-1 in Dow1.sql) above the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeThenWordListOfDefaultCourse() throws Exception {
		// setup() in its steps, so that the welcome screen is seen before onStart starts its timer
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		// Runs what create posted; at this point only the welcome fragment may be visible.
		StartedApp.idle();
		FragmentManager fm = activity.getSupportFragmentManager();
		assertFalse(fm.findFragmentById(R.id.fragment_view_welcome).isHidden());
		assertTrue(fm.findFragmentById(R.id.fragment_words).isHidden());
		assertTrue(fm.findFragmentById(R.id.fragment_container).isHidden());

		controller.start().postCreate(null).resume().visible();
		// Polls at most 200 times at 20 ms, about 4 s, idling each round so work posted by the
		// timer runs; the loop ends early once the welcome hides, and the assertions below fail if
		// it never does.
		for (int i = 0; i < 200 && !fm.findFragmentById(R.id.fragment_view_welcome).isHidden(); i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}

		assertTrue(fm.findFragmentById(R.id.fragment_view_welcome).isHidden());
		assertFalse(fm.findFragmentById(R.id.fragment_words).isHidden());
		assertFalse(fm.findFragmentById(R.id.fragment_container).isHidden());
		ListView list = (ListView) activity.findViewById(R.id.listWords);
		// The first page holds 30 rows.
		assertEquals(30, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read the first title from.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("apple", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The page label shows only the total, here two pages.
		assertEquals("/2", ((TextView) activity.findViewById(R.id.textViewPageCount)).getText().toString());
		assertTrue(activity.findViewById(R.id.btnWords).isShown());
	}
}
