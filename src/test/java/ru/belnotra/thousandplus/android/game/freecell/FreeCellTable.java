package ru.belnotra.thousandplus.android.game.freecell;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.thousandplus.android.activities.freecell.AndroidFreeCellGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The FreeCell screen as a player meets it, with the views its taps and drags go to.
 */
final class FreeCellTable extends PatienceTable<AndroidFreeCellGameScreen, FreeCellGameManager> {

	static final int STORE = 2, HOME = 3;

	FreeCellTable(ActivityController<? extends Activity> activity, int gameId) throws Exception {
		super(activity, gameId);
	}
}
