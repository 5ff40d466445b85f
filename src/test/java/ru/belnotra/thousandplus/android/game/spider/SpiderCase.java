package ru.belnotra.thousandplus.android.game.spider;

import org.junit.Before;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A Spider test runs with no animations, and at its end leaves the screen, which ends the game
 * thread, and the process.
 */
public abstract class SpiderCase extends PatienceCase<SpiderTable> {

	@Before
	public void fast() {
		SpiderTable.fast();
	}
}
