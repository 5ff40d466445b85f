package ru.belnotra.thousandplus.android.game.spider;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A Spider test: no animations, and the screen and the process end after it.
 */
public abstract class SpiderCase extends PatienceCase<SpiderTable> {

	protected SpiderCase() {
		// The preferences file name as the game's configuration spells it.
		super("sdider", 4, SpiderTable::new);
	}

	/** Sets the difficulty level, then lays out the position as {@link #position(Object...)} does. */
	protected SpiderTable positionAtLevel(int level, Object... pilesAndCards) throws Exception {
		setting("difficulty_level", String.valueOf(level));
		return position(pilesAndCards);
	}
}
