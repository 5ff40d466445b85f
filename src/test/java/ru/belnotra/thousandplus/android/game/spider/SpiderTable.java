package ru.belnotra.thousandplus.android.game.spider;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.spider.AndroidSpiderGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The Spider screen as a player meets it, with the views its taps and drags go to.
 */
final class SpiderTable extends PatienceTable<AndroidSpiderGameScreen, SpiderGameManager> {

	static final int COLUMN = 1, HOME = 2;

	private static final String FILE = "_preferences_sdider";

	private SpiderTable(ActivityController<? extends Activity> activity) throws Exception {
		super(activity, 4);
		settle();
	}

	/** Stores a Spider setting as the settings screen does. */
	static void setting(String key, String value) {
		setting(FILE, key, value);
	}

	/** No animations, so that a test runs quickly. */
	static void fast() {
		fast(FILE);
	}

	/** From the program's start, as the user does. */
	static SpiderTable open() throws Exception {
		return new SpiderTable(TestHost.openGame(4));
	}

	/** Leaves the screen and opens the game again from the program's start. */
	SpiderTable reopen() throws Exception {
		return new SpiderTable(reopenScreen());
	}

	/**
	 * Opens the game at the difficulty level, lays out the position (as {@link #arrange} takes it)
	 * and opens the game again to show it.
	 */
	static SpiderTable position(int level, Object... pilesAndCards) throws Exception {
		setting("difficulty_level", String.valueOf(level));
		SpiderTable table = open();
		table.close();
		table.arrange(pilesAndCards);
		return open();
	}
}
