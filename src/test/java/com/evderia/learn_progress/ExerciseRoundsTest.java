/*
 * Plain unit tests of the two round counters, Evderia_RepeatExerice and Evderia_ReadExerice, each
 * set up with init for three words. After each call the tests read the public fields for index,
 * pass count, state and the wrong-word flags directly. i_current_state goes up by one each time a
 * whole round ends.
 */
package com.evderia.learn_progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rounds of follow-reading (Evderia_RepeatExerice) and read-aloud (Evderia_ReadExerice). */
public class ExerciseRoundsTest {

	/** Each word counts once, in the first pass only; previous and next stay in the list; a full pass starts the next. */
	@Test
	public void followCountsEachWordOnceAndPassesRoundTheList() {
		Evderia_RepeatExerice follow = new Evderia_RepeatExerice();
		follow.init(3);
		// PreWord on the first word stays at index 0.
		follow.PreWord();
		assertEquals(0, follow.i_current_index);
		follow.DoRight();
		follow.DoRight();
		// The second word passes, then is revisited and passed again; it counts once, so there are
		// two passes.
		follow.PreWord();
		follow.DoRight();
		assertEquals(2, follow.i_pass_number);
		// After these steps the current word is the last one, index 2.
		follow.NextWord();
		assertEquals(2, follow.i_current_index);
		// Passing the last word ends round 1: the state becomes 1, the index returns to 0, and all
		// three words have passed.
		follow.DoRight();
		assertEquals(1, follow.i_current_state);
		assertEquals(0, follow.i_current_index);
		assertEquals(3, follow.i_pass_number);
		// A second full pass ends round 2 and leaves the pass count at 3.
		for (int i = 0; i < 3; i++) {
			follow.DoRight();
		}
		assertEquals(2, follow.i_current_state);
		assertEquals(3, follow.i_pass_number);
	}

	/**
	 * Only the words marked wrong are recorded and checked again; in the strengthening rounds a
	 * wrong mark takes back the word's count, once however often it is missed, and its correction
	 * gives it back.
	 */
	@Test
	public void readAloudCorrectsOnlyTheWrongWords() {
		Evderia_ReadExerice read = new Evderia_ReadExerice();
		read.init(3);
		// RecordUpdateInfo returns true while words remain to record. On the last word it returns
		// false and goes back to index 0 for the check.
		assertTrue(read.RecordUpdateInfo());
		assertTrue(read.RecordUpdateInfo());
		assertFalse(read.RecordUpdateInfo());
		assertEquals(0, read.i_current_index);
		// Words 0 and 2 are marked wrong and word 1 right, which starts a correction with
		// recording turned on.
		read.Dosel(false);
		read.Dosel(true);
		read.Dosel(false);
		assertTrue(read.b_record);
		assertTrue(read.b_wrong_circle);
		assertEquals(1, read.i_pass_number);
		assertEquals(0, read.i_current_index);
		// Only the wrong words are recorded again, so the index jumps from 0 to 2.
		assertTrue(read.RecordUpdateInfo());
		assertEquals(2, read.i_current_index);
		assertFalse(read.RecordUpdateInfo());
		assertEquals(0, read.i_current_index);
		// Both words are corrected, which ends round 1 with three passes and the correction flag
		// cleared.
		read.Dosel(true);
		assertEquals(2, read.i_current_index);
		read.Dosel(true);
		assertEquals(1, read.i_current_state);
		assertEquals(3, read.i_pass_number);
		assertFalse(read.b_wrong_circle);

		for (int i = 0; i < 3; i++) {
			read.RecordUpdateInfo();
		}
		// In round 2, marking word 1 wrong takes back its count, dropping the passes from 3 to 2,
		// and the correction starts at index 1.
		read.Dosel(true);
		read.Dosel(false);
		read.Dosel(true);
		assertEquals(2, read.i_pass_number);
		assertEquals(1, read.i_current_index);
		// Only one word needs recording again, so the first call already returns false; its
		// correction ends round 2 with three passes.
		assertFalse(read.RecordUpdateInfo());
		read.Dosel(true);
		assertEquals(2, read.i_current_state);
		assertEquals(3, read.i_pass_number);

		// a word forgotten in the round and again in its correction takes back one count only
		for (int i = 0; i < 3; i++) {
			read.RecordUpdateInfo();
		}
		// Word 1 is missed in round 3 and again in its first correction, then passes on the
		// second. The passes drop only once and end at 3, and the state becomes 3.
		read.Dosel(true);
		read.Dosel(false);
		read.Dosel(true);
		for (int i = 0; i < 2; i++) {
			assertFalse(read.RecordUpdateInfo());
			read.Dosel(i == 1);
		}
		assertEquals(3, read.i_current_state);
		assertEquals(3, read.i_pass_number);
	}
}
