package ru.belnotra.cardsdk.game;

import java.util.Collection;

/**
 * Несколько полезных функций для игрового котла, они не являются обязательными
 * для использования и просто облегчают разработку игры
 */
public final class GameUtil
{

	/**
	 * @param allCards
	 *            - коллекция всех игровых карт
	 * @param cf
	 *            - фильтр для подсчета
	 * @return кол-во карт, удовлетворяющее условиям фильтра
	 */
	public static int getVolCards(Collection<Card> allCards, CardFilter cf)
	{
		int vol = 0;
		int type = cf.type;
		int suit = cf.suit;
		int where = cf.where;
		int whose = cf.whose;
		for (Card c : allCards)
		{
			// A zero field matches anything. where is a bit mask: a card passes if it shares at
			// least one bit with it, e.g. filter 6 and card 4 gives 6 & 4 = 4 > 0. A filter with
			// every field at zero counts every card.
			if ((type != 0 && type != c.getType()) || (suit != 0 && suit != c.getSuit()) || (where != 0 && (c.getWhere() & where) <= 0) || (whose != 0 && whose != c.getWhose()))
			{
				continue;
			}
			vol++;
		}
		return vol;
	}

	/**
	 * @param allCards
	 *            - коллекция всех игровых карт
	 * @param cfs
	 *            - фильтры для подсчета
	 * @return сумма кол-ва карт, удовлетворяющих условиям каждого из фильтров
	 * @see GameUtil#getVolCards(Collection, CardFilter)
	 */
	public static int getVolCards(Collection<Card> allCards, CardFilter... cfs)
	{
		int vol = 0;
		for (CardFilter cf : cfs)
		{
			// Filters are counted separately and added, so a card matching two filters is counted
			// twice. No filters gives 0.
			vol += getVolCards(allCards, cf);
		}
		return vol;
	}

	/**
	 * Описывает фильтр для считывания с колоды карт
	 * 
	 * @see GameUtil#getVolCards(Collection, CardFilter)
	 * 
	 */
	public static class CardFilter
	{
		/** из какой масти выбирать карты или 0, если все масти */
		public int suit;

		/** тип карт или 0, если все типы */
		public int type;

		/**
		 * зона на столе, где лежат карты или 0, если независимая зона
		 */
		public int where;

		/**
		 * у кого из игроков собрали взятки или 0, если независимое значение
		 */
		public int whose;

	}

}
