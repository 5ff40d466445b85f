/*
 * Keeps durak player ratings in the database through RatesDbAdapter, as DurakRateRow objects
 * ordered by RateComparator. load reads all rows for gameId, save writes back each rate's
 * Statistic, and copyIntoBase seeds an empty table from a DurakRateService. Every method opens its
 * own adapter and closes it before it returns.
 */
package ru.belnotra.thousandplus.android.game.durak;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Comparator;

import ru.belnotra.cardsdk.game.RateManager;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Statistic;

public class DurakRateManager extends RateManager {
	private static final long serialVersionUID = 2978443507522639096L;

	public DurakRateManager(Context context, int gameId) {
		super(context, gameId);
	}

	public static class RateComparator
		implements Comparator<Rate>, Serializable
	{
		private static final long serialVersionUID = 3046863444086141004L;

		/**
		 * Orders by losses (games minus wins), most losses first. For example, 10 games with 4
		 * wins gives 6, which sorts ahead of 3 games with 3 wins, which gives 0. Players with no
		 * games get -1 and go last. Equal losses go by id, the lower first. Equal ids compare as 0.
		 */
		@Override
		public int compare(Rate r1, Rate r2) {
			// The default -1 puts r1 first unless the branch below sets 1.
			int result = -1;
			if (r1.id == r2.id) {
				result = 0;
			} else {
				Statistic s1 = ((DurakRateRow) r1).getStatistic();
				Statistic s2 = ((DurakRateRow) r2).getStatistic();
				int v1 = s1.getTotalGame() == 0 ? -1 : s1.getTotalGame() - s1.getWinning();
				int v2 = s2.getTotalGame() == 0 ? -1 : s2.getTotalGame() - s2.getWinning();
				// && binds tighter than ||, so ids break ties only when the loss counts are equal.
				if (v1 < v2 || v1 == v2 && r1.id > r2.id) {
					result = 1;
				}
			}
			return result;
		}
	}

	@Override
	public void load() {
		RatesDbAdapter dbAdapter = new RatesDbAdapter(context);
		dbAdapter.open();

		Cursor cursor = dbAdapter.fetchAllRates(gameId);
		if (cursor != null && cursor.moveToFirst()) {
			final int ixPlayerId = cursor.getColumnIndex(Rates.PLAYER_ID);
			final int ixTotalGame = cursor.getColumnIndex(Rates.TOTAL_GAME);
			final int ixWinning = cursor.getColumnIndex(Rates.WINNING);
			do {
				String playerId = cursor.getString(ixPlayerId);
				int totalGame = cursor.getInt(ixTotalGame);
				int winning = cursor.getInt(ixWinning);
				DurakRateRow rate = new DurakRateRow(Integer.parseInt(playerId));
				rate.getStatistic().setTotalGame(totalGame);
				rate.getStatistic().setWinning(winning);
				putRate(rate);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		dbAdapter.close();
	}

	@Override
	public void save() {
		RatesDbAdapter dbAdapter = new RatesDbAdapter(context);
		dbAdapter.open();
		for (Rate r : getRatesAll()) {
			DurakRateRow rate = (DurakRateRow) r;
			Statistic statistic = rate.getStatistic();
			if (statistic != null) {
				boolean isUpdate = dbAdapter.updateRate(gameId,
						String.valueOf(statistic.getId()),
						statistic.getTotalScore(),
						statistic.getTotalGame(),
						statistic.getWinning());
				if (!isUpdate) {
					dbAdapter.createRate(gameId,
							String.valueOf(statistic.getId()),
							statistic.getTotalScore(),
							statistic.getTotalGame(),
							statistic.getWinning());
				}
			}
		}
		dbAdapter.close();
	}

	/**
	 * Copies rates in only when the table has no rows for gameId, so existing data is never
	 * overwritten.
	 */
	public void copyIntoBase(DurakRateService rateService) {
		RatesDbAdapter dbAdapter = new RatesDbAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.fetchAllRates(gameId);
		if (cursor.getCount() > 0) {
			cursor.close();
			dbAdapter.close();
		} else {
			cursor.close();
			for (RateService.Rate r : rateService.getRatesAll()) {
				DurakRate rate = (DurakRate) r;
				Statistic statistic = rate.getStatistic();
				if (statistic != null) {
					dbAdapter.createRate(gameId,
							String.valueOf(statistic.getId()),
							statistic.getTotalScore(),
							statistic.getTotalGame(),
							statistic.getWinning());
				}
			}
			dbAdapter.close();
		}
	}

	@Override
	protected Rate createRate(int id) {
		return new DurakRateRow(id);
	}

	@Override
	protected Comparator<Rate> createRateComparator() {
		return new RateComparator();
	}

}
