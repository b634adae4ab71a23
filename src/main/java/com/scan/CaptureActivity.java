/*
 * Scans a QR code from the camera preview. onCreate registers the activity as the preview
 * surface's callback. surfaceCreated opens the camera and makes it deliver every preview frame to
 * onPreviewFrame. onPreviewFrame tries to decode the whole frame; on success it stops the frames,
 * beeps, vibrates and finishes with the text. surfaceDestroyed stops and releases the camera, and
 * the back button finishes with RESULT_CANCELED.
 */
package com.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evderia.R;
import com.evderia.helper.HelperBeepSoundAndVibrate;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：在摄像头的预览帧里找二维码，找到后响一声、振动，
 * 以 RESULT_OK 结束，附加数据 "result" 是二维码的文字；返回键取消。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String LOG_TAG = "CaptureActivity";

	Camera mCamera = null;
	private Camera.Size mPreviewSize = null;
	private QRCodeReader mReader = new QRCodeReader();
	private HelperBeepSoundAndVibrate mBeepSoundAndVibrate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_capture);
		mBeepSoundAndVibrate = new HelperBeepSoundAndVibrate();

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// The frame size is read once here and used to interpret every frame's bytes.
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// If the camera cannot open, no frames arrive and only the back button ends the
			// activity.
			Log.e(LOG_TAG, "camera: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is removed before stopping, so no frame reaches onPreviewFrame after
			// the camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/// 预览帧（NV21，前面是亮度）里没有二维码时等下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// Reads the first width × height bytes as luminance over the full frame, without
			// mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
					0, 0, mPreviewSize.width, mPreviewSize.height, false);
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Stops further frames at once, so a later frame cannot decode and set another result.
			camera.setPreviewCallback(null);
			mBeepSoundAndVibrate.beepSound();
			mBeepSoundAndVibrate.vibrate();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		}
	}
}
