/*
 * Exercises the index's page strip and word list on the default course. Pages are chosen and words
 * toggled through item clicks. The footer shows the page and the selection count. The selected
 * spellings are read from IndexFragment and sorted, so the order of selection does not matter. A
 * restart then shows that both the page and the selection were kept.
 */
package com.evderia.items;

import static com.evderia.PracticePanels.footer;
import static com.evderia.PracticePanels.indexView;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ListView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The default course (-1 in Dow1.sql) has 38 words: page 1 holds apple..., page 2 garden...number. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	/**
	 * The strip's pages show their words; words toggle; select-all takes the page and drops other
	 * pages; more than 30 words are refused; page and selection survive a restart.
	 */
	@Test
	public void pagesSelectionAndSelectAllSurviveARestart() throws Exception {
		StartedApp.start();
		AdapterView<?> strip = (AdapterView<?>) indexView(R.id.listWordsPages);
		// The strip's second cell is labelled 2.
		assertEquals("2", text(strip.getAdapter().getView(1, null, strip), R.id.tv_title));
		click(R.id.listWordsPages, 1);
		assertEquals("garden", word(0));
		// Position 5 is past both pages; the list stays on page 2.
		click(R.id.listWordsPages, 5);		// an empty cell past the last page
		assertEquals("garden", word(0));
		// Word 0 is turned on, word 3 on, then word 0 off again, which leaves only jacket, the
		// fourth word of page 2.
		click(R.id.listWords, 0);
		click(R.id.listWords, 3);
		click(R.id.listWords, 0);
		// The footer reads page/pages followed by selected/limit.
		assertEquals("2/2 1/30", footer());
		assertEquals("[jacket]", selectedWords());

		click(R.id.listWordsPages, 0);
		assertEquals("apple", word(0));
		// Select-all on page 1 takes its 30 words and drops jacket, which is on page 2.
		indexView(R.id.imgBtnWordsSelAll).performClick();
		assertEquals("1/2 30/30", footer());
		assertEquals(false, selectedWords().contains("jacket"));
		click(R.id.listWordsPages, 1);
		click(R.id.listWords, 1);
		// A 31st word is refused with a dialog, and the count stays at 30.
		assertEquals("最多只能选择30个单词！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2/2 30/30", footer());
		// The text select-all on page 2 replaces the 30 words with that page's 8.
		indexView(R.id.textViewWordsSelAll).performClick();
		assertEquals("2/2 8/30", footer());

		StartedApp.restart();
		assertEquals("garden", word(0));
		assertEquals("2/2 8/30", footer());
		assertEquals("[garden, happy, island, jacket, kitchen, letter, mother, number]", selectedWords());
	}

	// the word in the list's row as laid out on the screen
	private static String word(int position) {
		// getChildAt counts the rows laid out, so position 0 is the top visible row, not adapter
		// item 0.
		return text(((ListView) indexView(R.id.listWords)).getChildAt(position), R.id.title);
	}

	private static String selectedWords() {
		// The TreeSet sorts the spellings and removes duplicates, so the string can be compared
		// whatever order the selection kept.
		TreeSet<String> words = new TreeSet<String>();
		for (Map<String, String> word : ContainerFragment.GetIndexFragment().GetSelWords()) {
			words.add(word.get("Spelling"));
		}
		return words.toString();
	}

	/**
	 * Passes no row view and uses the position as the id, then idles the looper so that posted
	 * work finishes before the next check.
	 */
	private static void click(int id, int position) {
		((AdapterView<?>) indexView(id)).performItemClick(null, position, position);
		StartedApp.idle();
	}
}
