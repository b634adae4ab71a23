/*
 * Runs the read-aloud panel end to end on eight words, with AudioPractice's simulated microphone
 * loud for every word. It checks the spelling and meaning switches, a stop straight after a start,
 * and the recording of the whole round. It then checks the phase in which each take is played back
 * and marked, a word whose sound file is missing, and the correction of the one wrong word before
 * the strengthening round. Every player asserts on a call made in a wrong state, so any call to
 * MediaPlayer out of order fails the test.
 */
package com.evderia.items;

import static com.evderia.AudioPractice.waitUntil;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.evderia.AudioPractice;
import com.evderia.PracticePanels;
import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilSowordsBase;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPractice.PlayedTrack.class)
public class SpeakFragmentTest {

	/**
	 * Spelling and meaning are never both hidden; a stop right after the start records nothing; the
	 * words are recorded one by one; in the check each word's sound and the user's take play, and
	 * the user marks them, a word whose sound is missing too; the word marked wrong is recorded and
	 * checked again, after which the strengthening round begins.
	 */
	@Test
	public void readAloudRecordsTheRoundThenChecksAndCorrectsTheWrongWord() throws Exception {
		// Every word gets level 12000, so every word starts a take.
		AudioPractice.device(k -> 12000);
		// a player refuses a call in a wrong state, as a device's does
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		StartedApp.start();
		AudioPractice.openPanel(R.id.btnSpeak, R.id.fragment_speak);
		View view = ContainerFragment.GetSpeakFragment().getView();
		List<Map<String, String>> words = ContainerFragment.GetIndexFragment().GetSelWords();
		assertEquals("总数：8", text(view, R.id.textViewSpeakCount));
		// Hiding the spelling and then tapping the meaning hides the meaning and shows the
		// spelling again.
		Button spelling = (Button) view.findViewById(R.id.btnSpeakSpellText);
		Button meaning = (Button) view.findViewById(R.id.btnSpeakMeanText);
		int shown = spelling.getCurrentTextColor();
		int hidden = ContainerFragment.GetColor(R.drawable.color_bubble);
		view.findViewById(R.id.imgBtnSpeakSpell).performClick();
		assertEquals(hidden, spelling.getCurrentTextColor());
		meaning.performClick();
		assertEquals(hidden, meaning.getCurrentTextColor());
		assertEquals(shown, spelling.getCurrentTextColor());

		// a stop just after the start ends the take there: the microphone is free and nothing is recorded
		view.findViewById(R.id.btnSpeakRecord).performClick();
		// The second click comes straight after the first and must leave no RecordThread running.
		view.findViewById(R.id.btnSpeakRecord).performClick();
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof SpeakFragment.RecordThread));
		// A second and a half later, the first word still has no record.
		Thread.sleep(1500);
		assertEquals(-1, PracticePanels.learningRecord(words.get(0)));

		// A new start records the whole round without any further press.
		view.findViewById(R.id.btnSpeakRecord).performClick();
		assertEquals("结束", text(view, R.id.btnSpeakRecord));
		// The check area appears once all eight words are recorded; the record button is hidden
		// and the meaning is shown.
		waitUntil(() -> view.findViewById(R.id.linearLayoutSpeakCheck).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.btnSpeakRecord).getVisibility());
		assertEquals(shown, meaning.getCurrentTextColor());
		short[] take = AudioPractice.take(12000);
		// the last word's sound is missing: the user is told to skip it and marks it all the same
		assertTrue(new File(UtilSowordsBase.getEvderiaSoundUsaDir(), words.get(7).get("Spelling") + ".mp3").delete());
		// Each take is saved as i.mp3 and gives its word a record of 100.
		for (int i = 0; i < 8; i++) {
			assertArrayEquals(take, AudioPractice.readTake(new File(UtilSowordsBase.getSowordsSoundFollowRecordDir(), i + ".mp3")));
			assertEquals(100, PracticePanels.learningRecord(words.get(i)));
		}
		for (int i = 0; i < 8; i++) {
			assertEquals("正在对比第" + (i + 1) + "个单词", text(view, R.id.textViewSpeakFollowMe));
			assertEquals(words.get(i).get("Spelling"), spelling.getText().toString());
			// An effectively final copy for the lambda: one played track per word checked so far.
			int takes = i + 1;
			if (i < 7) {
				waitUntil(() -> AudioPractice.played.size() == takes);
				assertArrayEquals(take, AudioPractice.played.get(i));
			} else {
				// The eighth word has no sound file, so a toast asks the user to skip it; it is
				// still marked.
				assertEquals("播放音频失败，请您跳过！", ShadowToast.getTextOfLatestToast());
			}
			// The third word is marked wrong and every other word right.
			view.findViewById(i == 2 ? R.id.btnSpeakWrong : R.id.btnSpeakRight).performClick();
		}

		// The correction round holds only the third word, shown as word 1 with its meaning hidden;
		// seven words passed.
		assertEquals("错误纠正", text(view, R.id.textViewExerciseHint));
		assertEquals("请朗读第1个单词", text(view, R.id.textViewSpeakFollowMe));
		assertEquals(words.get(2).get("Spelling"), spelling.getText().toString());
		assertEquals(hidden, meaning.getCurrentTextColor());
		assertEquals("通过：7", text(view, R.id.textViewSpeakPassCount));
		// The word is recorded again and checked. Its take plays as the eighth track, and a replay
		// adds a ninth.
		waitUntil(() -> view.findViewById(R.id.linearLayoutSpeakCheck).getVisibility() == View.VISIBLE);
		assertEquals("正在对比第1个单词", text(view, R.id.textViewSpeakFollowMe));
		waitUntil(() -> AudioPractice.played.size() == 8);
		view.findViewById(R.id.btnSpeakReplay).performClick();
		waitUntil(() -> AudioPractice.played.size() == 9);
		view.findViewById(R.id.btnSpeakRight).performClick();
		// Marking it right starts strengthening round 1 at the first word, with all eight passed
		// and recording already running.
		assertEquals("状态：强化*1", text(view, R.id.textViewSpeakStatus));
		assertEquals("本组练习已完成，现在进入强化练习！", text(view, R.id.textViewExerciseHint));
		assertEquals("通过：8", text(view, R.id.textViewSpeakPassCount));
		assertEquals(words.get(0).get("Spelling"), spelling.getText().toString());
		assertEquals("结束", text(view, R.id.btnSpeakRecord));
		view.findViewById(R.id.btnSpeakRecord).performClick();
		assertEquals("开始", text(view, R.id.btnSpeakRecord));
	}
}
