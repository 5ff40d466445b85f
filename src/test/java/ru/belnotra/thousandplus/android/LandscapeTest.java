/*
 * Opens each of six games in a landscape configuration from the launcher and lets its game thread
 * settle. It then walks the window's view tree and collects every visible view laid out with a
 * negative width or height. Comparing that list with an empty one makes a failure name the
 * squeezed views.
 */
package ru.belnotra.thousandplus.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.thousandplus.android.controller.AndroidController;

/**
 * Each game's table held in landscape: the screen menu moves to the right, and the table keeps
 * its room (no part of it is laid out with a negative size).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LandscapeTest {

	/**
	 * Without this, the singletons and game threads of one test would carry into the next.
	 */
	@After
	public void endProcess() {
		TestHost.endProcess();
	}

	@Test
	public void nine() throws Exception {
		assertTableLaidOut(0);
	}

	@Test
	public void thousand() throws Exception {
		assertTableLaidOut(1);
	}

	@Test
	public void klondike() throws Exception {
		assertTableLaidOut(2);
	}

	@Test
	public void durak() throws Exception {
		assertTableLaidOut(3);
	}

	@Test
	public void spider() throws Exception {
		assertTableLaidOut(4);
	}

	@Test
	public void freeCell() throws Exception {
		assertTableLaidOut(5);
	}

	private static void assertTableLaidOut(int gameId) throws Exception {
		View screen = TestHost.openGame(gameId).get().getWindow().getDecorView();
		// The result of settle is ignored, so a game that has not settled within its thirty
		// seconds is still checked as it stands.
		TestHost.settle(AndroidController.getInstance().getGameScreenController(gameId).getGameManager());
		List<String> squeezed = new ArrayList<String>();
		squeezed(screen, squeezed);
		assertEquals(new ArrayList<String>(), squeezed);
	}

	private static void squeezed(View view, List<String> found) {
		// A hidden view's whole subtree is skipped, so children of an invisible or gone parent are
		// never checked.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view.getWidth() < 0 || view.getHeight() < 0)
			found.add(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				squeezed(((ViewGroup) view).getChildAt(i), found);
		}
	}
}
