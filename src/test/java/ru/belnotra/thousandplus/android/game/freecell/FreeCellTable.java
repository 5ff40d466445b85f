package ru.belnotra.thousandplus.android.game.freecell;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.freecell.AndroidFreeCellGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The FreeCell screen as a player meets it, with the views its taps and drags go to.
 */
final class FreeCellTable extends PatienceTable<AndroidFreeCellGameScreen, FreeCellGameManager> {

	static final int COLUMN = 1, STORE = 2, HOME = 3;

	private FreeCellTable(ActivityController<? extends Activity> activity) {
		super(activity, 5);
	}

	/** From the program's start, as the user does. */
	static FreeCellTable open() throws Exception {
		FreeCellTable table = new FreeCellTable(TestHost.openGame(5));
		table.settle();
		return table;
	}

	/** Leaves the screen and opens the game again from the program's start. */
	FreeCellTable reopen() throws Exception {
		FreeCellTable table = new FreeCellTable(reopenScreen());
		table.settle();
		return table;
	}

	/**
	 * Opens the game, lays out the position (see {@link #arrange}) and opens the game again to
	 * show it.
	 */
	static FreeCellTable position(Object... pilesAndCards) throws Exception {
		FreeCellTable table = open();
		table.close();
		table.arrange(pilesAndCards);
		return open();
	}

	Smart column(int column) {
		return pile(COLUMN, column);
	}
}
