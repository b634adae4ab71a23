/*
 * Tests the meaning quiz on ten selected words, each shown with four meanings to choose from. A
 * media-info provider on ShadowMediaPlayer copies the app's temp.mp3 each time a player gets a
 * source, so played holds every sound in order. assertPlayed compares the last of these with the
 * server's file after decoding that file the way the app does. answer finds the right or a wrong
 * row by comparing each shown meaning with the word's own meaning. idle advances the main looper
 * by whole seconds so that the timed moves to the next word take place.
 */
package com.evderia.items;

import static com.evderia.PracticePanels.learningRecord;
import static com.evderia.PracticePanels.open;
import static com.evderia.PracticePanels.selectWords;
import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MeaningFragmentTest {
	/**
	 * In the three arrays, index i refers to the same choice row, from A to D.
	 */
	private static final int[] CHOICES = {R.id.btnMeaningA, R.id.btnMeaningB, R.id.btnMeaningC, R.id.btnMeaningD};
	private static final int[] MEANINGS = {R.id.textViewA, R.id.textViewB, R.id.textViewC, R.id.textViewD};
	private static final int[] MARKS = {R.id.imageButtonSelectA, R.id.imageButtonSelectB, R.id.imageButtonSelectC, R.id.imageButtonSelectD};

	/**
	 * Every sound the app set up to play, in order, as captured by the media-info provider.
	 */
	private final List<byte[]> played = new ArrayList<byte[]>();
	private Fragment meaning;

	/**
	 * Each word shows with its phonetics and sound and four meanings, three of them other words' from
	 * Dow1.sql; a right choice is marked, a wrong one beside the right one; each answer goes into the
	 * learning record; the missed word comes back after the round, also after a restart, and then the
	 * reinforcement round begins.
	 */
	@Test
	public void marksChoicesAndBringsTheMissedWordBack() throws Exception {
		// temp.mp3 is read when the player is given its source, which captures the sound that is
		// about to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(read(new File(UtilSowordsBase.getSowordsSoundDir(), "temp.mp3")));
			return new ShadowMediaPlayer.MediaInfo();
		});
		StartedApp.start();
		// Ten words are selected before the panel opens.
		selectWords(10);
		meaning = open(R.id.btnMeaning, R.id.fragment_meaning);
		List<Map<String, String>> words = ContainerFragment.GetIndexFragment().GetSelWords();
		assertEquals("总数：10", text(meaning, R.id.textViewWordsCount));
		assertEquals("状态：练习", text(meaning, R.id.textViewWordsStatus));
		assertEquals("美式：" + words.get(0).get("Phonics_usa"), text(meaning, R.id.btnMeaningPhonicText));
		Set<String> dow1 = new HashSet<String>();
		// Collects every Chinese meaning in Dow1.sql, so each of the four choices can be checked
		// to come from it.
		Cursor c = AssetsDatabaseManager.getManager().getDatabase("Dow1.sql").rawQuery("select ExPlanation_CH from db_table", null);
		while (c.moveToNext()) {
			dow1.add(c.getString(0));
		}
		c.close();
		for (int id : MEANINGS) {
			assertTrue(dow1.contains(text(meaning, id)));
		}
		assertPlayed(words.get(0));

		// A right answer marks the chosen row and raises the pass count to 1.
		int right = answer(words.get(0), true);
		assertEquals(View.VISIBLE, meaning.getView().findViewById(MARKS[right]).getVisibility());
		assertEquals("通过：1", text(meaning, R.id.textViewWordsPassCount));
		// After one second the panel has moved on to the next word.
		idle(1);
		// A wrong answer marks the chosen row as well as the right one, so two marks are shown.
		int wrong = answer(words.get(1), false);
		assertEquals(View.VISIBLE, meaning.getView().findViewById(MARKS[wrong]).getVisibility());
		assertEquals(2, marksShown());
		// The missed word's learning record reads 10.
		assertEquals(10, learningRecord(words.get(1)));
		idle(3);
		for (int i = 2; i < 10; i++) {
			assertPlayed(words.get(i));
			answer(words.get(i), true);
			idle(1);
		}
		// After the tenth word the correction round begins; nine words passed.
		assertEquals("错误纠正", text(meaning, R.id.textViewExerciseHint));
		assertEquals("通过：9", text(meaning, R.id.textViewWordsPassCount));

		// The restart keeps the meaning panel open, along with the pass count and the pending
		// correction.
		StartedApp.restart();
		meaning = ContainerFragment.GetMeaningFragment();
		assertFalse(meaning.isHidden());
		assertEquals("通过：9", text(meaning, R.id.textViewWordsPassCount));
		// GetSelWordAt(1) is the word that was missed before the restart.
		answer(ContainerFragment.GetIndexFragment().GetSelWordAt(1), true);
		idle(1);
		// Clearing the correction starts reinforcement round 1 at the first word, with all ten
		// passed.
		assertEquals("状态：强化*1", text(meaning, R.id.textViewWordsStatus));
		assertEquals("本组练习已完成，现在进入强化练习！", text(meaning, R.id.textViewExerciseHint));
		assertEquals("通过：10", text(meaning, R.id.textViewWordsPassCount));
		assertEquals(words.get(0).get("Spelling"), text(meaning, R.id.btnMeaningSpellText));

		// with the sound off no word plays
		int plays = played.size();
		ContainerFragment.GetSettingFragment().getView().findViewById(R.id.btnSettingSound).performClick();
		answer(words.get(0), true);
		idle(1);
		assertEquals(words.get(1).get("Spelling"), text(meaning, R.id.btnMeaningSpellText));
		assertEquals(plays, played.size());
	}

	/** Picks the right meaning or a wrong one for the word shown and returns the choice. */
	private int answer(Map<String, String> word, boolean right) {
		assertEquals(word.get("Spelling"), text(meaning, R.id.btnMeaningSpellText));
		// If no row matches, choice stays -1 and the array lookup below throws, which fails the
		// test.
		int choice = -1;
		for (int i = 0; i < 4; i++) {
			// For a right answer, picks the row whose meaning equals the word's. For a wrong one,
			// picks the last row that differs.
			if (text(meaning, MEANINGS[i]).equals(word.get("ExPlanation_CH")) == right) {
				choice = i;
			}
		}
		click(meaning, CHOICES[choice]);
		return choice;
	}

	private int marksShown() {
		int shown = 0;
		for (int id : MARKS) {
			shown += meaning.getView().findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/** The last sound played is the word's, as the server has it (the app decodes it to play). */
	private void assertPlayed(Map<String, String> word) throws Exception {
		// The expected sound is read from the stub server's directory of US sounds.
		byte[] sound = read(Paths.get("stubs/server/mobile/EnglishSound/USAStyle", word.get("Spelling") + ".mp3").toFile());
		// Decode is applied to the array itself, turning it into the bytes the app writes to
		// temp.mp3.
		UtilAppBase.Decode(sound);
		assertArrayEquals(sound, played.get(played.size() - 1));
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			// Turns a read failure into a test failure, so the provider lambda need not handle
			// IOException.
			throw new AssertionError(e);
		}
	}

	private static void idle(int seconds) {
		// Runs the main-looper tasks that fall due within that many seconds of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
