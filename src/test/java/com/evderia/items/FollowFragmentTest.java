/*
 * Drives the follow-reading panel end to end on eight words under Robolectric. AudioPractice
 * simulates the microphone level for each word, and its PlayedTrack shadow collects the tracks
 * played. One test covers the show and hide switches and a recorded and played-back take for the
 * first word. It then covers the countdown that moves on by itself, previous and next while
 * running, a stop, and a stop at the moment a take begins. Recorded files are checked on disk and
 * played-back takes through AudioPractice.played. Every wait on background recording goes through
 * waitUntil.
 */
package com.evderia.items;

import static com.evderia.AudioPractice.waitUntil;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.evderia.AudioPractice;
import com.evderia.PracticePanels;
import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilSowordsBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPractice.PlayedTrack.class)
public class FollowFragmentTest {

	/**
	 * The word's sound plays, the user's take (from a second before the voice, to the quiet after
	 * it) is played back, the sound again with the countdown, in which a voice below the microphone
	 * level starts no take, then the next word; previous and next move while it runs; the button
	 * stops it, also as a take begins; the switches hide and show the texts.
	 */
	@Test
	public void followReadsRecordsPlaysBackAndMovesOn() throws Exception {
		// Level 5000 stays below the microphone threshold, so later words start no take and the
		// countdown moves on without one.
		AudioPractice.device(k -> k == 0 ? 12000 : 5000);	// the user repeats the first word only
		StartedApp.start();
		AudioPractice.openPanel(R.id.btnFollow, R.id.fragment_follow);
		View view = ContainerFragment.GetFollowFragment().getView();
		List<Map<String, String>> words = ContainerFragment.GetIndexFragment().GetSelWords();
		// Eight words are selected, and the first one is shown.
		assertEquals("总数：8", text(view, R.id.textViewFollowCount));
		assertEquals(words.get(0).get("Spelling"), text(view, R.id.btnFollowSpellText));
		int shown = ((Button) view.findViewById(R.id.btnFollowSpellText)).getCurrentTextColor();
		// A hidden text takes the color_bubble color; a shown text keeps the button's own color.
		int hidden = ContainerFragment.GetColor(R.drawable.color_bubble);
		// Each pair is an icon switch and its text button. The icon hides the text, and a tap on
		// the text shows it again.
		for (int[] ids : new int[][] {{R.id.imgBtnFollowSpell, R.id.btnFollowSpellText},
				{R.id.imgBtnFollowPhonic, R.id.btnFollowPhonicText}, {R.id.imgBtnFollowMeaning, R.id.btnFollowMeanText}}) {
			Button textButton = (Button) view.findViewById(ids[1]);
			view.findViewById(ids[0]).performClick();
			assertEquals(hidden, textButton.getCurrentTextColor());
			textButton.performClick();
			assertEquals(shown, textButton.getCurrentTextColor());
		}

		// Starting turns the button into 结束 and shows the hint that the original sound is playing.
		view.findViewById(R.id.btnFollowRecord).performClick();
		assertEquals("结束", text(view, R.id.btnFollowRecord));
		assertEquals("正在播放原音...", text(view, R.id.textViewHint));
		// The word's sound is written to temp.mp3 before it plays.
		byte[] decoded = Files.readAllBytes(new File(UtilSowordsBase.getSowordsSoundDir(), "temp.mp3").toPath());
		// 0xff and the top three bits of the next byte are the eleven set bits of an MPEG frame
		// sync.
		assertEquals(0xffe0, (decoded[0] & 0xff) << 8 | decoded[1] & 0xe0);	// an MP3 frame
		waitUntil(() -> "正在播放录音...".equals(text(view, R.id.textViewHint)));
		// The samples AudioPractice produces for a take at level 12000. The saved file and the
		// playback must both equal them.
		short[] take = AudioPractice.take(12000);
		// The first word's take is saved as 0.mp3 and decodes back to the same samples.
		assertArrayEquals(take, AudioPractice.readTake(new File(UtilSowordsBase.getSowordsSoundFollowRecordDir(), "0.mp3")));
		// The recorded take gives the first word a learning record of 1000.
		assertEquals(1000, PracticePanels.learningRecord(words.get(0)));
		waitUntil(() -> text(view, R.id.textViewHint).startsWith("重复跟读请继续录音...下一词倒计时："));
		// The first track played back is the user's take.
		assertArrayEquals(take, AudioPractice.played.get(0));
		// The countdown moves on to the second word without any press.
		waitUntil(() -> "请跟读第2个单词".equals(text(view, R.id.textViewFollowFollowMe)));
		assertEquals(words.get(1).get("Spelling"), text(view, R.id.btnFollowSpellText));
		assertEquals("通过：1", text(view, R.id.textViewFollowPassCount));
		// Still only one track played: the quiet second word produced no take to play back.
		assertEquals(1, AudioPractice.played.size());
		// The second word, which was not repeated, has no record and reads -1.
		assertEquals(-1, PracticePanels.learningRecord(words.get(1)));

		// Next and previous change the word while the run continues.
		view.findViewById(R.id.btnFollowNextWord).performClick();
		assertEquals("请跟读第3个单词", text(view, R.id.textViewFollowFollowMe));
		assertEquals(words.get(2).get("Spelling"), text(view, R.id.btnFollowSpellText));
		view.findViewById(R.id.btnFollowLastWord).performClick();
		assertEquals("请跟读第2个单词", text(view, R.id.textViewFollowFollowMe));
		assertEquals(words.get(1).get("Spelling"), text(view, R.id.btnFollowSpellText));

		// Stopping turns the button back to 开始 and hides the hint.
		view.findViewById(R.id.btnFollowRecord).performClick();
		assertEquals("开始", text(view, R.id.btnFollowRecord));
		assertEquals(View.INVISIBLE, view.findViewById(R.id.textViewHint).getVisibility());
		// Once stopped, next changes neither the word nor the pass count.
		view.findViewById(R.id.btnFollowNextWord).performClick();
		assertEquals("请跟读第2个单词", text(view, R.id.textViewFollowFollowMe));
		assertEquals("通过：1", text(view, R.id.textViewFollowPassCount));
		// No toast appeared at any point in this run.
		assertNull(ShadowToast.getLatestToast());

		// a stop as the take begins, when the word's sound ends, ends it there and frees the microphone
		view.findViewById(R.id.btnFollowRecord).performClick();
		// The stop is posted 300 ms after the start, and the looper is run for those 300 ms, so
		// the stop lands just as recording would begin.
		new Handler(Looper.getMainLooper()).postDelayed(() -> view.findViewById(R.id.btnFollowRecord).performClick(), 300);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("开始", text(view, R.id.btnFollowRecord));
		// Searches every live thread in the JVM for a FollowFragment.RecordThread; none may
		// remain.
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof FollowFragment.RecordThread));
	}
}
