/*
 * Plays a short beep from a raw resource on the music stream at 0.3 volume, and vibrates for 200
 * ms on request. The constructor checks the ringer mode once and prepares a single MediaPlayer, so
 * beepSound only needs to call start; the completion listener rewinds the player between plays.
 * When the ringer is silent or vibrate-only, or the sound fails to load, beepSound does nothing,
 * while vibrate checks neither.
 */
package com.evderia.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.evderia.R;
import com.evderia.main.MainActivity;
import com.evderia.main.MainFragment;

import java.io.IOException;

public class HelperBeepSoundAndVibrate
{
	private MediaPlayer mediaPlayer;
	private boolean playBeep = true;
	private boolean vibrate;

	private static final long VIBRATE_DURATION = 200L;

	private static final float BEEP_VOLUME = 0.3f;

	public HelperBeepSoundAndVibrate()
	{
		AudioManager audioService = (AudioManager)MainActivity.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Ringer mode is read only here, so a later change of mode does not affect beeps from this
        // instance.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        initBeepSound();
        vibrate = true;
        
	}
	
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	private void initBeepSound() {
        if (mediaPlayer == null) {
        	// Makes the activity's hardware volume keys control the music stream that the beep
        	// plays on.
        	MainActivity.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = MainActivity.getActivity().getResources().openRawResourceFd(R.raw.beep);
  
            try {
            	mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
            	mediaPlayer = null;
            }
        }
    }

	public void beepSound()
	{
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
	
	public void vibrate()
	{
        Vibrator vibrator = (Vibrator) MainFragment.GetActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

	
}
