package ru.belnotra.thousandplus.android.game.solitaire;

import android.app.Activity;
import android.widget.ImageView;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.solitaire.AndroidSolitaireGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The Klondike screen as a player meets it, with the views its taps and drags go to.
 */
final class KlondikeTable extends PatienceTable<AndroidSolitaireGameScreen, SolitaireGameManager> {

	static final int COLUMN = 1, HOME = 2, WASTE = 4;

	private static final String FILE = "_preferences_solitaire";

	private KlondikeTable(ActivityController<? extends Activity> activity) throws Exception {
		super(activity, 2);
		settle();
	}

	/** Stores a Klondike setting as the settings screen does. */
	static void setting(String key, String value) {
		setting(FILE, key, value);
	}

	static void setting(String key, boolean value) {
		setting(FILE, key, value);
	}

	/** No animations, so that a test runs quickly. */
	static void fast() {
		fast(FILE);
	}

	/** From the program's start, as the user does. */
	static KlondikeTable open() throws Exception {
		return new KlondikeTable(TestHost.openGame(2));
	}

	/** Leaves the screen and opens the game again from the program's start. */
	KlondikeTable reopen() throws Exception {
		return new KlondikeTable(reopenScreen());
	}

	/** @return the level of the empty stock's image: 1 shows the cross */
	int stockLevel() {
		return ((ImageView) view(pile(DECK, 0).getBlankCard())).getDrawable().getLevel();
	}
}
