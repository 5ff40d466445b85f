package ru.belnotra.thousandplus.android.game.solitaire;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.solitaire.AndroidSolitaireGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The Klondike screen as a player meets it, with the views its taps and drags go to.
 */
final class KlondikeTable extends PatienceTable<AndroidSolitaireGameScreen, SolitaireGameManager> {

	static final int COLUMN = 1, HOME = 2, DECK = 3, WASTE = 4;

	private KlondikeTable(ActivityController<? extends Activity> activity) {
		super(activity, 2);
	}

	/** Stores a Klondike setting as the settings screen does. */
	static void setting(String key, String value) {
		setting("solitaire", key, value);
	}

	static void setting(String key, boolean value) {
		setting("solitaire", key, value);
	}

	/** From the program's start, as the user does. */
	static KlondikeTable open() throws Exception {
		KlondikeTable table = new KlondikeTable(TestHost.openGame(2));
		table.settle();
		return table;
	}

	/** Leaves the screen and opens the game again from the program's start. */
	KlondikeTable reopen() throws Exception {
		KlondikeTable table = new KlondikeTable(reopenScreen());
		table.settle();
		return table;
	}

	Smart column(int column) {
		return pile(COLUMN, column);
	}

	/** @return the level of the empty stock's image: 1 shows the cross */
	int stockLevel() {
		return ((android.widget.ImageView) view(pile(DECK, 0).getBlankCard())).getDrawable().getLevel();
	}

	void tapStock() throws Exception {
		view(pile(DECK, 0).getBlankCard()).performClick();
		settle();
	}
}
