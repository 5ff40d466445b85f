/*
 * A RateService rate that carries a Statistic created with the same id.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Statistic;

public class DurakRate
	extends RateService.Rate
{
	private static final long serialVersionUID = 8129176962457641402L;

	private Statistic statistic;

	public DurakRate(int id) {
		super(id);
		statistic = new Statistic(id);
	}

	public Statistic getStatistic() {
		return statistic;
	}

}
