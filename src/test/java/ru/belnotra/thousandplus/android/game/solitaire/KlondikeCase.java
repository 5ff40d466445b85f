package ru.belnotra.thousandplus.android.game.solitaire;

import org.junit.Before;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A Klondike test runs with no animations, and at its end leaves the screen,
 * which ends the game thread, and the process.
 */
public abstract class KlondikeCase extends PatienceCase<KlondikeTable> {

	@Before
	public void fast() {
		KlondikeTable.fast();
	}
}
