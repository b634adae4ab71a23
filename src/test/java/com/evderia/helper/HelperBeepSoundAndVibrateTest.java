/*
 * Checks that HelperBeepSoundAndVibrate.beepSound makes one MediaPlayer in every ringer mode but
 * leaves it playing only when the mode is normal.
 */
package com.evderia.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evderia.StartedApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class HelperBeepSoundAndVibrateTest {

	/** The scan's beep plays with the ringer on and stays silent in silent or vibrate mode. */
	@Test
	public void beepsOnlyWhenTheRingerIsNormal() throws Exception {
		// Any source is accepted with a 200 ms duration, so the beep's player can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each player as it is created; the list is cleared before every beep so
		// players.get(0) is that beep's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The started activity supplies the AudioManager whose ringer mode each round sets.
		AudioManager audio = (AudioManager) StartedApp.start().getSystemService(Context.AUDIO_SERVICE);
		int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
		for (int mode : modes) {
			audio.setRingerMode(mode);
			players.clear();
			new HelperBeepSoundAndVibrate().beepSound();
			assertEquals(1, players.size());
			assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, players.get(0).isPlaying());
		}
	}
}
