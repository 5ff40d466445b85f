/*
 * Checks the launcher's first screen under Robolectric. It shows the game picker with its six
 * rows, a long press on a row opens a rating dialog while the picker stays open, and cancelling
 * the picker finishes the launcher. Each test starts the launcher afresh and ends the process
 * afterwards, so singletons do not leak between tests.
 */
package ru.belnotra.thousandplus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RatingBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belnotra.thousandplus.android.activities.AndroidGameLoaderScreen;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@After
	public void endProcess() {
		TestHost.endProcess();
	}

	private AndroidGameLoaderScreen launch() {
		return TestHost.launch().get();
	}

	private static ListView gameList(AlertDialog dialog) {
		return (ListView) dialog.findViewById(android.R.id.list);
	}

	@Test
	public void launcherShowsThePickerWithTheSixGames() {
		AndroidGameLoaderScreen loader = launch();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue(picker.isShowing());
		assertEquals("Choose a game", shadowOf(picker).getTitle().toString());
		ListView list = gameList(picker);
		assertEquals(6, list.getCount());
		String[] titles = {"Nine", "Thousand", "Klondike", "Durak", "Spider", "FreeCell"};
		for (int i = 0; i < titles.length; i++) {
			// Here item ids equal positions, since the picker's ids are the game indexes in this
			// order.
			assertEquals(i, list.getItemIdAtPosition(i));
			// getView with no view to reuse inflates a fresh row, so each title is checked even
			// for a row not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
		}
		assertFalse(loader.isFinishing());
	}

	@Test
	public void longPressRatesAGameAndLeavesThePickerOpen() {
		AndroidGameLoaderScreen loader = launch();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = gameList(picker);
		// getChildAt indexes only the rows laid out on screen, so this relies on the third row
		// being visible.
		View row = list.getChildAt(2);

		// A finger held on the Klondike row past the long-press time, then lifted.
		long down = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper's clock by twice the long-press timeout lets the list's pending
		// long-press callback fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is now the rating dialog, not the picker. No activity was started, so
		// the long press did not pick the game.
		assertNotSame(picker, rating);
		assertTrue(picker.isShowing());
		assertFalse(loader.isFinishing());
		assertEquals(null, shadowOf(loader).getNextStartedActivity());

		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		// The row is built after the rating changed, so the 4 must reach the GameConfig the
		// adapter reads, not only the dialog's bar.
		View klondike = list.getAdapter().getView(2, null, list);
		assertEquals(4f, ((RatingBar) klondike.findViewById(R.id.ratingBar)).getRating(), 0f);
	}

	@Test
	public void cancellingThePickerClosesTheLauncher() {
		AndroidGameLoaderScreen loader = launch();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Idling runs what the cancel posted to the main looper before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(loader.isFinishing());
	}
}
