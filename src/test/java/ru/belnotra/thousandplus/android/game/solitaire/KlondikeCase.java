package ru.belnotra.thousandplus.android.game.solitaire;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A Klondike test: no animations, and the screen and the process end after it.
 */
public abstract class KlondikeCase extends PatienceCase<KlondikeTable> {

	@Override
	protected String game() {
		return "solitaire";
	}
}
