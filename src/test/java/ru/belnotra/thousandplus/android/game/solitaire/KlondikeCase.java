package ru.belnotra.thousandplus.android.game.solitaire;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A Klondike test: no animations, and the screen and the process end after it.
 */
public abstract class KlondikeCase extends PatienceCase<KlondikeTable> {

	protected KlondikeCase() {
		super("solitaire", 2, KlondikeTable::new);
	}
}
