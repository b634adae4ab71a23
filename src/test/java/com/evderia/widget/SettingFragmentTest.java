/*
 * Turns on three switches from the meaning panel and checks where each one shows: panel text
 * colours for sound, a tint over the screen for night mode, and downloaded British sound files for
 * pronunciation. ShadowMediaPlayer is first given media info with a 200 ms duration so the sounds
 * the panels play have something to report. After the settings view is closed in three ways,
 * StartedApp.restart rebuilds the app and the same assertSettings runs on the new SettingFragment,
 * so the values must survive the restart.
 */
package com.evderia.widget;

import static com.evderia.UserSteps.click;
import static com.evderia.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilSowordsBase;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	/**
	 * The colour the hidden text takes when sound is off: opaque white as an ARGB int.
	 */
	private static final int WHITE = 0xffffffff;

	/**
	 * From the meaning panel: sound off shows the hidden spelling (meaning) in the meaning (spell)
	 * panel, night mode tints the screen, British pronunciation fetches the chosen words' British
	 * sounds; all three come back after a restart. The panel button, 收起 and a touch outside close it.
	 */
	@Test
	public void switchesReachThePanelsAndComeBackAfterRestart() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		StartedApp.start();
		// Selecting every word gives the meaning and spell panels words to show, and gives the
		// British download words to fetch.
		click(ContainerFragment.GetIndexFragment(), R.id.textViewWordsSelAll);
		click(ContainerFragment.self(), R.id.btnMeaning);
		Fragment meaning = ContainerFragment.GetMeaningFragment();
		waitWhile(meaning::isHidden);
		Fragment spell = ContainerFragment.GetSpellFragment();
		click(meaning, R.id.imgBtnMeaningSpell);
		click(spell, R.id.imgBtnSpellMeaning);
		// Before the switch, both texts have a colour other than white.
		assertTrue(textColor(meaning, R.id.btnMeaningSpellText) != WHITE);
		assertTrue(textColor(spell, R.id.btnSpellMeanText) != WHITE);

		SettingFragment setting = ContainerFragment.GetSettingFragment();
		click(meaning, R.id.btnRight);
		assertFalse(setting.isHidden());
		click(setting, R.id.btnSettingSound);
		assertEquals(WHITE, textColor(meaning, R.id.btnMeaningSpellText));
		assertEquals(WHITE, textColor(spell, R.id.btnSpellMeanText));
		click(setting, R.id.btnSettingMode);
		click(setting, R.id.btnSettingLanguage);
		// The British download of apple.mp3 lands in this folder; the test waits until the
		// download fragment hides again before checking that the file is non-empty.
		File eng = new File(UtilSowordsBase.getEvderiaSoundEngDir(), "apple.mp3");
		waitWhile(() -> !ContainerFragment.GetWordsDownloadSoundFragment().isHidden());
		assertTrue(eng.length() > 0);
		assertSettings(setting);

		// The panel's right button toggles the settings view: this click closes it, the next opens
		// it for the panel button, and the one after opens it for the outside touch.
		click(meaning, R.id.btnRight);
		assertTrue(setting.isHidden());
		click(meaning, R.id.btnRight);
		click(setting, R.id.btnSettingPanel);
		assertTrue(setting.isHidden());
		click(meaning, R.id.btnRight);
		View root = setting.getView();
		long now = SystemClock.uptimeMillis();
		// A touch 10 px in from the left and the bottom of the settings root counts as outside the
		// panel and closes it.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, root.getHeight() - 10, 0));
		StartedApp.idle();
		assertTrue(setting.isHidden());

		StartedApp.restart();
		assertSettings(ContainerFragment.GetSettingFragment());
	}

	/** Lets the app's threads and the main looper run while the condition holds, for up to 10 s. */
	private static void waitWhile(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}
	}

	private static int textColor(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getCurrentTextColor();
	}

	private static void assertSettings(SettingFragment setting) {
		assertEquals("声音：关闭", text(setting, R.id.txtSettingSound));
		assertEquals("模式:夜间", text(setting, R.id.txtSettingMode));
		assertEquals("发音:英式", text(setting, R.id.txtSettingLanguage));
		assertFalse(setting.isSoundOn());
		assertFalse(setting.isDayMode());
		assertEquals(SettingFragment.LANG_TYPE.TYPE_ENG, setting.GetLangType());
		// the fragment's view is wrapped in a frame
		View tint = ((ViewGroup) ContainerFragment.GetFragment(R.id.fragment_setting_mode).getView()).getChildAt(0);
		// Night mode gives the frame's first child a half-transparent black background, with alpha
		// 0x80.
		assertEquals(0x80000000, ((ColorDrawable) tint.getBackground()).getColor());
	}
}
