/*
 * Runs the QR scanner twice from the settings scan button: once cancelled with its back button,
 * and once fed camera preview frames by hand. Robolectric does not deliver results between
 * activities, so each scan result is handed back to MainActivity with receiveResult. MainActivity
 * answers with an alert dialog whose positive button starts a view intent. openScanner stores the
 * started intent and the built CaptureActivity in fields, so each later step uses the latest
 * scanner.
 */
package com.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.widget.SettingFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * The text encoded into the QR code: the result dialog's message starts with it, and the
	 * opened intent carries it as its data.
	 */
	private static final String TEXT = "http://download.example/android/index.html";

	private MainActivity main;
	private Intent scan;
	private CaptureActivity capture;

	/**
	 * From the settings' scan button: a cancelled scan shows nothing; a frame without a code keeps
	 * scanning, a QR code is decoded, shown in the result dialog and 打开 opens it.
	 */
	@Test
	public void cancelledScanShowsNothingAndQrCodeIsShownAndOpened() throws Exception {
		// Media info with a 200 ms duration, so sound played during the scan can be prepared under
		// ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		main = StartedApp.start();
		openScanner();
		capture.findViewById(R.id.button_back).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		// The cancel result goes back to MainActivity, which shows no dialog and starts nothing.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, shadowOf(capture).getResultIntent());
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());

		openScanner();
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		// Sized as width times height times 3/2: a luminance plane plus half as much again for the
		// colour data of a YUV preview frame. It is all zero, so it holds no code.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(capture.mCamera).invokePreviewCallback(frame);   // no code in it: keeps scanning
		assertFalse(capture.isFinishing());

		// The code is square and as tall as the frame, so it fits in the frame's left part.
		BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; ++y) {
			for (int x = 0; x < size.width; ++x) {
				// Only the luminance bytes are written: a dark module inside the code's square
				// becomes 0, and everything else, including the strip to its right, becomes 255.
				// The colour bytes stay 0.
				frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(capture.mCamera).invokePreviewCallback(frame);

		assertTrue(capture.isFinishing());
		// A decoded code vibrates the device and finishes the scanner with RESULT_OK.
		assertTrue(shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Only the start of the message is compared with the encoded text.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(TEXT));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's handler start the view intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse(TEXT), open.getData());
	}

	/** Opens the scanner as the user does, with the settings' scan button, and starts its preview. */
	private void openScanner() {
		ContainerFragment.GetIndexFragment().getView().findViewById(R.id.btnRight).performClick();
		StartedApp.idle();
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		setting.getView().findViewById(R.id.btnScan).performClick();
		StartedApp.idle();
		assertTrue(setting.isHidden());
		scan = shadowOf(main).getNextStartedActivity();
		// The scanner is built from the intent that the settings button started.
		capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// The fake holder does not report creation by itself, so each registered callback is
		// called by hand to let the activity start the camera and the preview that mCamera serves
		// above.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
