package ru.belnotra.thousandplus.android.game.freecell;

import ru.belnotra.thousandplus.android.game.PatienceCase;

/**
 * A FreeCell test: no animations, and the screen and the process end after it.
 */
public abstract class FreeCellCase extends PatienceCase<FreeCellTable> {

	protected FreeCellCase() {
		super("freecell", 5, FreeCellTable::new);
	}
}
