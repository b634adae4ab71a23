/*
 * Runs the started app as a single test. It starts the app through StartedApp and walks the decor
 * view, printing every visible text that is not empty. It then draws the decor view into a bitmap
 * and writes it out as a PNG.
 */
package com.evderia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderia.main.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: mvn -B -q test -Dtest=AppStart runs MainActivity under Robolectric (its host)
 * with the server replacement, waits for the welcome screen to hand over, prints the texts on screen
 * and saves the screen to target/screen.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = StartedApp.start();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view must already be laid out with a non-zero size, since createBitmap rejects
		// a zero width or height; with NATIVE graphics mode the draw produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole; visible children are walked depth first in child order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
