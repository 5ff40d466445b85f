package ru.belnotra.thousandplus.android.game.solitaire;

import org.junit.After;
import org.junit.Before;

import ru.belnotra.thousandplus.android.TestHost;

/**
 * A Klondike test runs with no animations, and at its end leaves the screen,
 * which ends the game thread, and the process.
 */
public abstract class KlondikeCase {

	protected KlondikeTable table;

	@Before
	public void fast() {
		KlondikeTable.fast();
	}

	@After
	public void leave() throws Exception {
		if (table != null) {
			table.close();
		}
		TestHost.endProcess();
	}
}
