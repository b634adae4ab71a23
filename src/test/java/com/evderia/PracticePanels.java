/*
 * Helpers that steer the started app's word list and bottom bar from tests. They look views up
 * through ContainerFragment's fragments, click them directly and then run the main looper so the
 * clicks take effect. open and waitFor also sleep in real time because sound downloads run on
 * other threads. learningRecord reads the practice record straight from the app's database.
 */
package com.evderia;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.AssetsDatabaseManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Selects words on the word list and opens practice panels from the bottom bar of the started app. */
public class PracticePanels {

	/** Clicks the first n words of the current page. */
	public static void selectWords(int n) {
		ListView list = (ListView) ContainerFragment.GetIndexFragment().getView().findViewById(R.id.listWords);
		for (int i = 0; i < n; i++) {
			// Position and id are both i, and the clicked view is null.
			list.performItemClick(null, i, i);
		}
	}

	/** A view of the word list. */
	public static View indexView(int id) {
		return ContainerFragment.GetIndexFragment().getView().findViewById(id);
	}

	/** Page / pages, selected / per page, as the word list's footer shows them. */
	public static String footer() {
		View root = ContainerFragment.GetIndexFragment().getView();
		// The four texts are joined as they stand, with one space between the page part and the
		// selection part.
		return UserSteps.text(root, R.id.textViewCurPage) + UserSteps.text(root, R.id.textViewPageCount) + " "
				+ UserSteps.text(root, R.id.textViewSelectedWordCount) + UserSteps.text(root, R.id.textViewWordCount);
	}

	/** Clicks a bottom-bar button. */
	public static void click(int buttonId) {
		ContainerFragment.self().getView().findViewById(buttonId).performClick();
		// Runs what the click posted to the main thread before returning.
		StartedApp.idle();
	}

	/** Clicks a bottom-bar button and waits while missing sounds download until the panel shows. */
	public static Fragment open(int buttonId, int panelId) throws InterruptedException {
		click(buttonId);
		Fragment panel = ContainerFragment.GetFragment(panelId);
		waitFor(() -> !panel.isHidden());
		return panel;
	}

	/** Waits up to 20 s in real time, running the main thread's work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of 20 ms make the 20 s; the assert fails the test if time runs out.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The word's reserved value in LearningRecord.sql (one digit per practice), -1 if it has no record. */
	public static int learningRecord(Map<String, String> word) {
		Cursor c = AssetsDatabaseManager.getManager().getDatabase("LearningRecord.sql")
				.rawQuery("select reserved from db_table where ID=?", new String[] {word.get("ID")});
		// Gives -1 when no row matches the ID; the cursor is closed before returning.
		int reserved = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return reserved;
	}
}
