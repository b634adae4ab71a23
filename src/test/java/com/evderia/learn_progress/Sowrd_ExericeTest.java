/*
 * Plays a fixed script of answers through Sowrd_Exerice over three words. After every answer it
 * checks the shown word, pass count and state against a table row. It then rebuilds a second
 * exercise with initFromRecover from copies of both order arrays, and that exercise must agree on
 * word, passes and wrong-circle flag. A second init on the same object must begin again from state
 * 0.
 */
package com.evderia.learn_progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Sowrd_ExericeTest {

	/**
	 * In order: missed words come back in a correction round, a word missed there again in a further
	 * one, then the next round begins, where a miss takes back a pass; at every step a restore from
	 * the stored orders goes on with the same word and counts; init starts a new selection afresh.
	 */
	@Test
	public void missedWordsComeBackAndARestoreGoesOnWhereItStopped() {
		Sowrd_Exerice exercise = new Sowrd_Exerice();
		exercise.init(3);
		// word shown, answered right (1) or not (0), passes and state after the answer
		int[][] steps = {{0, 1, 1, 0}, {1, 0, 1, 0}, {2, 0, 1, 0}, {1, 1, 2, 0}, {2, 0, 2, 0}, {2, 1, 3, 1},
				{0, 0, 2, 1}, {1, 1, 2, 1}, {2, 0, 1, 1}};
		// Worked row: {2, 1, 3, 1} shows word 2, answered right, with passes rising to 3 as the
		// state moves to 1; the next row {0, 0, 2, 1} is a miss in state 1 that takes passes back
		// from 3 to 2.
		for (int[] step : steps) {
			assertEquals(step[0], exercise.i_current_index);
			exercise.Dosel(step[1] == 1);
			assertEquals(step[2], exercise.i_pass_number);
			assertEquals(step[3], exercise.i_current_state);

			// A fresh object per step, so each restore starts from nothing but the stored arrays,
			// the count 3 and the state.
			Sowrd_Exerice restored = new Sowrd_Exerice();
			restored.initFromRecover(copy(exercise.array_words_order), copy(exercise.array_words_random), 3,
					exercise.i_current_state, false);
			assertEquals(exercise.i_current_index, restored.i_current_index);
			assertEquals(exercise.i_pass_number, restored.i_pass_number);
			assertEquals(exercise.b_wrong_circle, restored.b_wrong_circle);
		}
		// The last answer was a miss in state 1, which must leave the exercise inside a wrong
		// circle.
		assertTrue(exercise.b_wrong_circle);

		// Reusing the object: after init(2), one right answer gives index 1, passes 1 and state 0,
		// so neither the earlier state 1 nor the wrong circle carries over.
		exercise.init(2);
		exercise.Dosel(true);
		assertEquals(1, exercise.i_current_index);
		assertEquals(1, exercise.i_pass_number);
		assertEquals(0, exercise.i_current_state);
	}

	/**
	 * Clones both rows so the restored exercise and the original never share an array; only rows 0
	 * and 1 are copied, so the orders are taken to have exactly two rows.
	 */
	private static int[][] copy(int[][] order) {
		return new int[][] {order[0].clone(), order[1].clone()};
	}
}
