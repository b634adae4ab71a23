/*
 * Checks every help screen of the started app. Each screen is shown through ContainerFragment,
 * then assertShownThenBack runs the looper and checks that the fragment is visible with the
 * expected text. It also checks that the screen's Back button hides it again. The tabbed help is
 * brought up through the status manager and its tabs are clicked in a cycle that ends on the first
 * tab, so the last check runs on that tab's text.
 */
package com.evderia.app.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

	/** Each panel's help shows its text and Back returns; the five tabs of the word book help switch its text. */
	@Test
	public void helpScreensShowTheirTextsAndTabsSwitchThem() throws Exception {
		StartedApp.start();
		ContainerFragment.ShowHelpWordsFragment(true);
		assertShownThenBack(ContainerFragment.GetHelpWordsFragment(), "第一步:选择词库");
		ContainerFragment.ShowHelpFollowFragment(true);
		assertShownThenBack(ContainerFragment.GetHelpFollowFragment(), "第一步:仔细聆听系统原音");
		ContainerFragment.ShowHelpSpeakFragment(true);
		assertShownThenBack(ContainerFragment.GetHelpSpeakFragment(), "第一步:大声朗读单词");
		ContainerFragment.ShowHelpMeaningFragment(true);
		assertShownThenBack(ContainerFragment.GetHelpMeaningFragment(), "第一步:选择释义");
		ContainerFragment.ShowHelpSpellFragment(true);
		assertShownThenBack(ContainerFragment.GetHelpSpellFragment(), "第一步:输入拼写");

		HelpFragment help = ContainerFragment.GetHelpFragment();
		ContainerFragment.GetStatusMgr().ShowOnTop(help);
		StartedApp.idle();
		assertTrue(helpText(help).startsWith("词库选择——帮助文档"));
		// The help starts on tab1's text; tabs 2 to 5 and then tab1 are clicked, and each title is
		// checked at the same index.
		int[] tabs = {R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab1};
		String[] titles = {"跟读——帮助文档", "朗读——帮助文档", "释义——帮助文档", "拼写——帮助文档", "词库选择——帮助文档"};
		for (int i = 0; i < tabs.length; i++) {
			// There is no idle between click and check, so the tab's text must change within the
			// click itself.
			help.getView().findViewById(tabs[i]).performClick();
			assertTrue(helpText(help).startsWith(titles[i]));
		}
		assertShownThenBack(help, "功能性词库");
	}

	private static void assertShownThenBack(Fragment help, String text) {
		// Runs the posted fragment transaction before checking that the fragment is shown.
		StartedApp.idle();
		assertFalse(help.isHidden());
		assertTrue(helpText(help).contains(text));
		help.getView().findViewById(R.id.btnBack).performClick();
		StartedApp.idle();
		// Back must hide the fragment within one looper run.
		assertTrue(help.isHidden());
	}

	private static String helpText(Fragment help) {
		return ((TextView) help.getView().findViewById(R.id.txtHelp)).getText().toString();
	}
}
