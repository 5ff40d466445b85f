/*
 * Starts the launcher activity under Robolectric with native graphics and reports what appears on
 * screen. It builds the activity, runs whatever is queued on the main looper, then reads the most
 * recent dialog. If that dialog is showing, it prints the dialog's title and one line per list
 * row. Finally it draws the window, with the dialog centred over it, into one bitmap and saves
 * that bitmap as a PNG.
 */
package ru.belnotra.thousandplus.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.thousandplus.android.activities.AndroidGameLoaderScreen;

/**
 * The program's start with Robolectric as its host: it launches the launcher activity, lets the
 * main looper run, prints what the screen shows and writes it to target/start.png.
 * Not a test: `mvn -Pstart test` runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(AndroidGameLoaderScreen.class).setup().get();
		// Runs the tasks already posted to the main looper, so anything the launcher posts during
		// setup, such as showing a dialog, has happened before the checks below.
		shadowOf(Looper.getMainLooper()).idle();

		// Null when no dialog was created; both dialog blocks below test for that first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		if (dialog != null && dialog.isShowing()) {
			// The cast assumes the latest dialog is an AlertDialog.
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
			ListView list = (ListView) dialog.findViewById(android.R.id.list);
			// The loop condition checks list each time, so a dialog without android.R.id.list
			// prints only its title.
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				// Passing null as the convert view builds a fresh row for each item, reading the
				// title and text views of that row.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
						+ " - " + ((TextView) row.findViewById(R.id.text)).getText());
			}
		}

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			// Moves the origin so the dialog lands in the middle: a 480×800 window and a 400×300
			// dialog give an offset of (40, 250).
			canvas.translate((window.getWidth() - dialogView.getWidth()) / 2f, (window.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		// The relative path resolves against the working directory of the run.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
