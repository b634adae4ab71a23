package com.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evderia.R;
import com.evderia.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private CaptureActivity capture;

	@Before
	public void openCamera() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		// the beep helper reaches the app through MainActivity.getActivity()
		ReflectionHelpers.setStaticField(MainActivity.class, "activity", Robolectric.buildActivity(MainActivity.class).get());
		capture = Robolectric.setupActivity(CaptureActivity.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void qrCodeInPreviewFrameFinishesWithItsText() throws Exception {
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(capture.mCamera).invokePreviewCallback(frame);   // no code in it: keeps scanning
		assertFalse(capture.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("http://download.example/android/index.html", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; ++y) {
			for (int x = 0; x < size.width; ++x) {
				frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(capture.mCamera).invokePreviewCallback(frame);

		assertTrue(capture.isFinishing());
		assertTrue(shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("http://download.example/android/index.html", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void backButtonCancels() {
		capture.findViewById(R.id.button_back).performClick();

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
