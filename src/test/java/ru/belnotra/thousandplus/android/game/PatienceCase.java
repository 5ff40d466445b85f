package ru.belnotra.thousandplus.android.game;

import org.junit.After;
import org.junit.Before;

import ru.belnotra.thousandplus.android.TestHost;

/**
 * A patience test runs with no animations, and at its end leaves the screen,
 * which ends the game thread, and the process.
 */
public abstract class PatienceCase<T extends PatienceTable<?, ?>> {

	protected T table;

	/** @return the end of the game's preferences file name */
	protected abstract String game();

	@Before
	public void fast() {
		PatienceTable.fast(game());
	}

	@After
	public void leave() throws Exception {
		if (table != null) {
			table.close();
		}
		TestHost.endProcess();
	}
}
