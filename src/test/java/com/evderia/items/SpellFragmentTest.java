/*
 * Tests the spelling panel on ten selected words, typing only with the panel's own keyboard
 * buttons. type clicks one button per letter, found by reflection on R.id as btn plus the
 * upper-case letter, and then presses Return. After one right and one wrong answer, the app
 * restarts in the middle of the round. The round is then finished and the missed word corrected.
 * Finally the stored random orders are cut short to show that the panel starts the words over.
 */
package com.evderia.items;

import static com.evderia.PracticePanels.learningRecord;
import static com.evderia.PracticePanels.open;
import static com.evderia.PracticePanels.selectWords;
import static com.evderia.PracticePanels.waitFor;
import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpellFragmentTest {
	private Fragment spell;

	/**
	 * The on-screen keyboard writes into the input; Return checks it: a right spelling moves on, a
	 * wrong one shows the right spelling for a moment and comes back after the round; each check
	 * goes into the learning record; progress survives a restart, and a stored random order shorter
	 * than the selection (the app ended while storing a new one) starts the words over.
	 */
	@Test
	public void keyboardWritesAndReturnChecksTheSpelling() throws Exception {
		StartedApp.start();
		selectWords(10);
		spell = open(R.id.btnSpell, R.id.fragment_spell);
		List<Map<String, String>> words = ContainerFragment.GetIndexFragment().GetSelWords();
		assertEquals("总数：10", text(spell, R.id.textViewSpellCount));
		assertEquals("美式：" + words.get(0).get("Phonics_usa"), text(spell, R.id.btnSpellPhonicText));
		assertShown(words.get(0));
		// Shift toggles case, on for A and off again for b; the final Backspace removes the z.
		for (int key : new int[] {R.id.btnShift, R.id.btnA, R.id.btnShift, R.id.btnB, R.id.btnDot, R.id.btnQuote,
				R.id.btnSmallLine, R.id.btnSpace, R.id.btnZ, R.id.btnBackspace}) {
			click(spell, key);
		}
		assertEquals("Ab.'- ", text(spell, R.id.editTextSpellInput));
		// Six presses of Backspace clear the six characters.
		for (int i = 0; i < 6; i++) {
			click(spell, R.id.btnBackspace);
		}
		// A right spelling clears the input, counts as a pass, and sets the record to 1.
		type(words.get(0).get("Spelling"));
		assertEquals("通过：1", text(spell, R.id.textViewSpellPassCount));
		assertEquals("", text(spell, R.id.editTextSpellInput));
		assertEquals(1, learningRecord(words.get(0)));

		assertShown(words.get(1));
		// A wrong spelling shows the right one in a dialog and also records 1. It does not pass,
		// and the panel moves on at once.
		type("x");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正确的拼写：" + words.get(1).get("Spelling"), shadowOf(hint).getMessage().toString());
		assertEquals(1, learningRecord(words.get(1)));
		assertEquals("通过：1", text(spell, R.id.textViewSpellPassCount));
		assertShown(words.get(2));
		// Waits for the dialog to close on its own before the restart.
		waitFor(() -> !hint.isShowing());

		StartedApp.restart();
		spell = ContainerFragment.GetSpellFragment();
		assertFalse(spell.isHidden());
		assertEquals("总数：10", text(spell, R.id.textViewSpellCount));
		assertEquals("通过：1", text(spell, R.id.textViewSpellPassCount));
		// Words three to ten in order, then the missed second word comes back for correction.
		for (int i = 2; i < 10; i++) {
			assertShown(words.get(i));
			type(words.get(i).get("Spelling"));
		}
		assertEquals("错误纠正", text(spell, R.id.textViewExerciseHint));
		assertShown(words.get(1));
		type(words.get(1).get("Spelling"));
		assertEquals("状态：强化*1", text(spell, R.id.textViewSpellStatus));
		assertEquals("通过：10", text(spell, R.id.textViewSpellPassCount));

		// Both stored orders are replaced with arrays of length 3, shorter than the ten selected
		// words.
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_0, new int[3]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_1, new int[3]);
		StartedApp.restart();
		spell = ContainerFragment.GetSpellFragment();
		// Back at the first word, followed by the others in the selection's own order.
		assertShown(words.get(0));
		type(words.get(0).get("Spelling"));
		type(words.get(1).get("Spelling"));
		assertShown(words.get(2));
	}

	private void assertShown(Map<String, String> word) {
		// The meaning on the button identifies which word is being asked.
		assertEquals(word.get("ExPlanation_CH"), text(spell, R.id.btnSpellMeanText));
	}

	/** Types the letters on the on-screen keyboard, then Return. */
	private void type(String letters) throws Exception {
		for (char c : letters.toCharArray()) {
			// Looks up the field R.id.btn plus the letter by name. A character without a button,
			// such as a space, throws NoSuchFieldException.
			click(spell, R.id.class.getField("btn" + Character.toUpperCase(c)).getInt(null));
		}
		click(spell, R.id.btnReturn);
	}
}
