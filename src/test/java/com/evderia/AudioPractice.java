/*
 * Fakes the audio hardware for the practice tests and drives the word list to a practice panel.
 * device installs Robolectric providers in which each AudioRecord gets its own source. The sources
 * are numbered in the order the provider is first asked for them, and each returns paced blocks of
 * sample(n, word). take builds the samples a test expects the app to have saved, and readTake
 * reads back what it saved. PlayedTrack copies each AudioTrack write into played, and openPanel
 * and waitUntil step the app with real sleeps plus main-looper time.
 */
package com.evderia;

import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.widget.AdapterView;

import com.evderia.main.ContainerFragment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The user and the device in the follow-reading and read-aloud tests. Every recorder hears quiet
 * room noise and, after 60 reads, a spoken word (a tone) as loud as the test says; every sound the
 * MediaPlayer is given lasts 300 ms; what the app plays through AudioTrack is kept. The 8 words
 * on page 2 of the default course are practised.
 */
public class AudioPractice {

	/** Samples a read returns (40 ms at 11025 Hz); the word fills reads 60 to 69. */
	public static final int READ = 441, WORD_START = 60 * READ, WORD_END = 70 * READ;
	/** What the app wrote to its AudioTracks, one array a track. */
	public static final List<short[]> played = new CopyOnWriteArrayList<>();

	/** Recorder k (0, 1, ... in the order the app makes them) hears a word of loudness.applyAsInt(k). */
	public static void device(IntUnaryOperator loudness) {
		// Any source the app sets is accepted and reports a 300 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		AtomicInteger recorders = new AtomicInteger();
		// Keyed by record, so repeated provider calls for one AudioRecord return the same source,
		// and its sample counter n keeps running across reads.
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> {
			int word = loudness.applyAsInt(recorders.getAndIncrement());
			return new ShadowAudioRecord.AudioRecordSource() {
				int n = 0;

				@Override
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					// At most READ samples a read, so with buffers of READ or more the word starts
					// on read 60; smaller reads push it to a later read.
					int count = Math.min(size, READ);
					for (int i = 0; i < count; i++, n++) {
						data[offset + i] = sample(n, word);
					}
					try {
						// Paces each read at about 5 ms of real time.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return count;
				}
			};
		}));
	}

	/** Sample n that a recorder hears. */
	public static short sample(int n, int word) {
		if (n >= WORD_START && n < WORD_END) {
			// The amplitude reaches word; a word beyond the short range wraps when cast.
			return (short) (word * Math.sin(n * 0.125));
		}
		// Noise: n * 7919 % 401 lies in 0..400 for n >= 0, so the samples lie in -200..200; the
		// long product keeps a large n from overflowing.
		return (short) (n * 7919L % 401 - 200);
	}

	/** A take: the second before the end of the read in which the word began, the word and ten quiet reads. */
	public static short[] take(int word) {
		// Traced: the take starts at 60*441 + 441 - 11025 = 15876 and ends at 70*441 + 10*441 =
		// 35280, giving 19404 samples. These are 11025 samples up to the end of read 60, then
		// reads 61 to 69, then ten quiet reads.
		short[] take = new short[WORD_END + 10 * READ - (WORD_START + READ - 11025)];
		for (int i = 0; i < take.length; i++) {
			take[i] = sample(WORD_START + READ - 11025 + i, word);
		}
		return take;
	}

	/** The samples of a take file as the recorder wrote it. */
	public static short[] readTake(File file) throws Exception {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// DataInputStream reads big-endian shorts; an odd trailing byte is left unread.
			short[] samples = new short[(int) (file.length() / 2)];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = in.readShort();
			}
			return samples;
		}
	}

	/** Chooses page 2's words and opens the panel of that bottom bar button once their sounds are downloaded. */
	public static void openPanel(int buttonId, int fragmentId) throws InterruptedException {
		AdapterView<?> pages = (AdapterView<?>) ContainerFragment.GetIndexFragment().getView().findViewById(R.id.listWordsPages);
		// The clicked view is null; position and id 1 select the second page.
		pages.performItemClick(null, 1, 1);
		ContainerFragment.GetIndexFragment().getView().findViewById(R.id.imgBtnWordsSelAll).performClick();
		ContainerFragment.self().getView().findViewById(buttonId).performClick();
		waitUntil(() -> !ContainerFragment.GetFragment(fragmentId).isHidden());
	}

	/** Lets the app's threads and the main looper run until the condition holds (20 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 2000 rounds, each sleeping 10 ms of real time for the app's threads and then
		// running 10 ms of main-looper time; the final assert fails the test if the condition
		// never held.
		for (int t = 0; t < 20000 && !condition.getAsBoolean(); t += 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** AudioTrack that keeps what is written to it. */
	@Implements(AudioTrack.class)
	public static class PlayedTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Copied because the caller may reuse its buffer; returning size reports the whole
			// write as accepted.
			played.add(Arrays.copyOfRange(data, offset, offset + size));
			return size;
		}
	}
}
