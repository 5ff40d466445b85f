/*
 * Static helpers for the thousand game: fixed weights for suits and trick counts, picking the
 * strongest suit from a count array, filling arrays, cycling player ids and finding a trump suit
 * from a pair of cards.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import android.util.Log;

import java.util.Collection;

import ru.belnotra.cardsdk.game.Card;

public final class Util {

    private static final String TAG = "thousand.Util";

	/**
	 * Suits 1 to 4 map to 40, 60, 80 and 100; any other value gives 0.
	 */
	public static int getSuitWeight(int suit){
		int ret = 0;
		if (suit == 1)
			ret = 40;
		else if (suit == 2)
			ret = 60;
		else if (suit == 3)
			ret = 80;
		else if (suit == 4)
			ret = 100;
		return ret;
	}

	public static int getMarAceWeight(){
		return 200;
	}

	/**
	 * Weight grows by 10 per trick up to 5, then jumps: 6 gives 70, 7 gives 90, 8 or more gives
	 * 120; 0 or less gives 0.
	 */
	public static int getTrickWeight(int volTrick){
		int ret = 0;
		if ((volTrick >= 1) && (volTrick <= 5))
			ret = volTrick * 10;
		else if (volTrick == 6)
			ret = 70;
		else if (volTrick == 7)
			ret = 90;
		else if (volTrick >= 8)
			ret = 120;
		return ret;
	}

	/**
	 * Index 0 is skipped and only a strictly larger value wins, so ties keep the lower index and
	 * an array with no positive entry from index 1 gives 0, e.g. {9, 3, 5, 5} gives 2.
	 */
	public static int getSuitMax(int [] data){
		int max = 0;
		int ret = 0;
		for(int i = 1; i < data.length; i++) {
			if (data[i] > max){
				max = data[i];
				ret = i;
			}
		}
		return ret;
	}

	public static void fillArr(int [] arr, int data){
		for(int i = arr.length - 1; i >= 0; i--)
			arr[i] = data;
	}

	/**
	 * Ids 1 and 2 step up by one; 3, and anything larger, wraps to 1.
	 */
	public static int getNextPlayerId(final int playerId){
		int p = playerId + 1;
		// player ids cycle through 1..3
		if (p >= 4) p = 1;
		return p;
	}

    /**
     * Only cards of type 12 or 13 qualify; the suit is returned when srcCards holds a card of the
     * same suit whose weight plus this card's weight is 7, otherwise 0. The card can never pair
     * with itself, because twice an integer weight is never 7.
     */
    public static int getSuitTrump(final Collection<Card> srcCards, final Card card){
		int type = card.getType();
        if(type == 13 || type == 12) {
            int suit = card.getSuit();
            int weight = card.getWeight();
            Log.d(TAG, "getSuitTrump suit=" + suit + " weight=" + weight);
            // look for the matching partner card of the same suit
            for(Card srcCard : srcCards)
                if((srcCard.getSuit() == suit) && ((srcCard.getWeight() + weight) == 7)) {
                    Log.d(TAG, "getSuitTrump 2");
                    return suit;
                }
        }
        return 0;
    }
}
