/*
 * Drives the main screen's bottom bar through selecting words, downloading their sounds and
 * switching practice panels, checking which fragments are hidden after every click. The steps must
 * run in this order: a canceled download, a download that fails on a moved-away file, a cancel at
 * the full bar, and finally a switch that needs no download, whose files are compared byte for
 * byte with SOUNDS. Two restarts check what outlives the process: first the open panel and the
 * selection, then, after the reset, an empty selection. Dialogs are read and answered through hint
 * and answer, which act on the newest alert dialog.
 */
package com.evderia.main;

import static com.evderia.PracticePanels.click;
import static com.evderia.PracticePanels.selectWords;
import static com.evderia.PracticePanels.waitFor;
import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.items.IndexFragment;
import com.evderia.util.UtilSowordsBase;
import com.evderia.widget.WordsDownloadSoundFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContainerFragmentTest {
	/**
	 * Relative to the working directory of the test run; the test moves one file out of it and
	 * back, and compares the app's copies against its files.
	 */
	private static final Path SOUNDS = Paths.get("stubs/server/mobile/EnglishSound/USAStyle");

	/**
	 * The bottom bar: below the minimum selection a hint (全选 selects the page); the first switch
	 * after a new selection downloads the missing sounds, cancel stops it, a word the server lacks
	 * ends in the failure view over the word list; the chosen panel shows once all have arrived and
	 * comes back after a restart; the Words button asks before it resets.
	 */
	@Test
	public void downloadsTheSelectedWordsSoundsThenSwitchesPanels() throws Exception {
		StartedApp.start();
		IndexFragment words = ContainerFragment.GetIndexFragment();
		WordsDownloadSoundFragment download = ContainerFragment.GetWordsDownloadSoundFragment();
		Fragment meaning = ContainerFragment.GetMeaningFragment();

		click(R.id.btnMeaning);
		// Without any selection, the switch only shows this hint and opens no panel.
		assertEquals("请您选择练习的词汇", hint());
		selectWords(3);
		click(R.id.btnSpell);
		// Three words are below the minimum of 10 that the hint names.
		assertEquals("选择的词汇不少于10个", hint());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer leaves 30 selected, the whole page, while the meaning panel stays
		// hidden because the switch was refused.
		assertEquals(30, words.GetSelWordCount());
		assertTrue(meaning.isHidden());

		// cancel while the words download
		ContainerFragment.self().getView().findViewById(R.id.btnMeaning).performClick();
		((MainActivity) ContainerFragment.GetActivity()).getSupportFragmentManager().executePendingTransactions();
		// Only pending fragment transactions were run, not the main looper, so the download view
		// is caught while its transfer is still going and can be canceled from there.
		assertFalse(download.isHidden());
		assertEquals("正在下载所选单词，wifi下载更佳！", text(download, R.id.textViewTitle));
		click(download, R.id.btnDownloadOption);
		assertTrue(download.isHidden());
		// Real time passes and posted work runs, so anything the stopped download would still
		// deliver has had its chance; the panel must stay closed.
		Thread.sleep(1500);
		StartedApp.idle();
		assertTrue(meaning.isHidden());
		File dir = new File(UtilSowordsBase.getEvderiaSoundUsaDir());
		// Fewer files on disk than the 30 selected shows that the cancel cut the transfer short.
		assertTrue(dir.list().length < 30);

		// the server lacks "friend", the page's last word
		Path away = Files.move(SOUNDS.resolve("friend.mp3"), Files.createTempDirectory("away").resolve("friend.mp3"));
		// The finally puts the file back even when an assertion fails, so the server's set is
		// whole for later steps and tests.
		try {
			click(R.id.btnMeaning);
			// waitFor keeps polling until the failure hint in the download view becomes visible.
			waitFor(() -> download.getView().findViewById(R.id.textViewDownloadFailureHint).getVisibility() == View.VISIBLE);
			assertFalse(download.isHidden());
			click(download, R.id.btnDownloadOption);
		} finally {
			Files.move(away, SOUNDS.resolve("friend.mp3"));
		}
		// Leaving the failure view must land on the word list, not on the requested panel.
		assertTrue(download.isHidden());
		assertTrue(meaning.isHidden());
		assertFalse(words.isHidden());

		// cancel while the full bar shows, after the last word has arrived
		click(R.id.btnMeaning);
		// Waiting for 100% means the cancel below comes after the last file has arrived; even then
		// the panel must stay closed.
		waitFor(() -> text(download, R.id.textViewDownloadPercent).equals("100%"));
		click(download, R.id.btnDownloadOption);
		Thread.sleep(1500);
		StartedApp.idle();
		assertTrue(meaning.isHidden());

		// every sound is here, as the server has it: the panel shows at once
		click(R.id.btnMeaning);
		// No waiting is needed here: with every file present, the switch happens within the click.
		assertFalse(meaning.isHidden());
		assertTrue(words.isHidden());
		for (Map<String, String> word : words.GetSelWords()) {
			String name = word.get("Spelling") + ".mp3";
			// The file name is the assertion message, so a mismatch names the word whose copy
			// differs.
			assertArrayEquals(name, Files.readAllBytes(SOUNDS.resolve(name)), Files.readAllBytes(new File(dir, name).toPath()));
		}
		// Switching between panels needs no further download step.
		click(R.id.btnSpell);
		assertTrue(meaning.isHidden());
		assertFalse(ContainerFragment.GetSpellFragment().isHidden());

		StartedApp.restart();
		// The restart keeps both the open spell panel and the 30 selected words.
		assertFalse(ContainerFragment.GetSpellFragment().isHidden());
		assertEquals(30, ContainerFragment.GetIndexFragment().GetSelWordCount());
		click(R.id.btnWords);
		assertEquals("进入首页将会清除当前学习状态的记忆，您确定进入首页吗？", hint());
		// The negative answer keeps the current panel and study state.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ContainerFragment.GetSpellFragment().isHidden());
		click(R.id.btnWords);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ContainerFragment.GetSpellFragment().isHidden());
		assertFalse(ContainerFragment.GetIndexFragment().isHidden());
		// The positive answer returns to the word list and clears the selection, and the next
		// restart must find it still empty.
		assertEquals(0, ContainerFragment.GetIndexFragment().GetSelWordCount());
		StartedApp.restart();
		assertFalse(ContainerFragment.GetIndexFragment().isHidden());
		assertEquals(0, ContainerFragment.GetIndexFragment().GetSelWordCount());
	}

	/**
	 * Message of the newest alert dialog, read through its Robolectric shadow.
	 */
	private static String hint() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idles after the press so the dialog's click handler, and whatever it posts, have run before
	 * the caller asserts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		StartedApp.idle();
	}
}
