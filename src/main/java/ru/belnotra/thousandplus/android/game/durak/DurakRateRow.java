/*
 * A RateManager rate that carries a Statistic created with the same id; it is the row type that
 * DurakRateManager loads and saves.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.RateManager;
import ru.belnotra.cardsdk.game.Statistic;

public class DurakRateRow
	extends RateManager.Rate
{
	private static final long serialVersionUID = 4514412119204550578L;

	private Statistic statistic;

	public DurakRateRow(int id) {
		super(id);
		statistic = new Statistic(id);
	}

	public Statistic getStatistic() {
		return statistic;
	}

}
