/*
 * Orders cards by suit group and then by weight through one combined key, suit rank × 100 +
 * weight, where suits 2 and 3 swap places and any suit outside 1 to 4 ranks as 0 and sorts first.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.Comparator;

public class SortedCardsComparatorWeight implements Comparator<Card>, Serializable {
	private static final long serialVersionUID = 3037465644656055063L;

	@Override
	public int compare(Card card1, Card card2) {
		int suit1 = getConverSuit(card1.getSuit());
		int weight1 = card1.getWeight();

		int suit2 = getConverSuit(card2.getSuit());
		int weight2 = card2.getWeight();

		// Example: suit 2, weight 14 gives 3×100+14 = 314, and suit 3, weight 5 gives 2×100+5 =
		// 205, so the suit 3 card sorts first.
		int k1 = suit1 * 100 + weight1;
		int k2 = suit2 * 100 + weight2;

		return (k1 < k2 ? -1 : (k1 > k2 ? 1 : 0));
	}

	public int getConverSuit(int suit) {
		int newSuit;
		switch (suit) {
		case 1:
			newSuit = 1;
			break;
		case 2:
			newSuit = 3;
			break;
		case 3:
			newSuit = 2;
			break;
		case 4:
			newSuit = 4;
			break;
		default:
			newSuit = 0;
			break;
		}
		return newSuit;
	}
}
