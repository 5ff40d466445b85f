package ru.belnotra.thousandplus.android;

import org.junit.After;
import org.junit.Before;

/**
 * A Klondike test starts as a new process, with no animations, and at its end leaves the screen,
 * which ends the game thread, and the process.
 */
public abstract class KlondikeCase {

	protected KlondikeTable table;

	@Before
	public void newProcess() throws Exception {
		KlondikeTable.newProcess();
		KlondikeTable.fast();
	}

	@After
	public void leave() throws Exception {
		if (table != null) {
			table.close();
		}
		// The next test's App would otherwise build on this test's singletons.
		TestHost.newProcess();
	}
}
