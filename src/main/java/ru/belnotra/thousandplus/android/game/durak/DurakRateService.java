/*
 * A RateService whose rates are DurakRate objects, ordered by losses in the same way as
 * DurakRateManager.RateComparator.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.io.Serializable;
import java.util.Comparator;

import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Statistic;

public class DurakRateService
	extends RateService
{
	private static final long serialVersionUID = -1465073512089310738L;

	public static class RateComparator
		implements Comparator<Rate>, Serializable
	{
		private static final long serialVersionUID = 3046863444086141004L;

		@Override
		public int compare(Rate r1, Rate r2) {
			int result = -1;
			if (r1.id == r2.id) {
				result = 0;
			} else {
				Statistic s1 = ((DurakRate) r1).getStatistic();
				Statistic s2 = ((DurakRate) r2).getStatistic();
				int v1 = s1.getTotalGame() == 0 ? -1 : s1.getTotalGame() - s1.getWinning();
				int v2 = s2.getTotalGame() == 0 ? -1 : s2.getTotalGame() - s2.getWinning();
				if (v1 < v2 || v1 == v2 && r1.id > r2.id) {
					result = 1;
				}
			}
			return result;
		}
	}

	@Override
	protected Rate createRate(int id) {
		return new DurakRate(id);
	}

	@Override
	protected Comparator<Rate> createRateComparator() {
		return new RateComparator();
	}

}
