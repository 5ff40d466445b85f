package ru.belnotra.thousandplus.android.game.solitaire;

import android.app.Activity;
import android.widget.ImageView;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.thousandplus.android.activities.solitaire.AndroidSolitaireGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The Klondike screen as a player meets it, with the views its taps and drags go to.
 */
final class KlondikeTable extends PatienceTable<AndroidSolitaireGameScreen, SolitaireGameManager> {

	static final int HOME = 2, WASTE = 4;

	KlondikeTable(ActivityController<? extends Activity> activity, int gameId) throws Exception {
		super(activity, gameId);
	}

	/** @return the level of the empty stock's image: 1 shows the cross */
	int stockLevel() {
		return ((ImageView) view(pile(DECK, 0).getBlankCard())).getDrawable().getLevel();
	}
}
