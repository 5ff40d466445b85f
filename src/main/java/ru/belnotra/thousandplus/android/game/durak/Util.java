/*
 * Static helpers for seat rotation over player ids numbered 1 to playerSize, and for searching a
 * card collection by type, suit, weight and trump. The seat helpers wrap the last id back to 1,
 * and the card helpers only read the collections they are given.
 */
package ru.belnotra.thousandplus.android.game.durak;

import android.util.Log;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;

final public class Util {
	
	private static final String TAG = "android.game.durak.Util";
		
	public static int getNextPlayerId(int playerId, int playerSize) {				
		// Wraps past the last seat: id 4 of 4 gives 1.
		int resultPlayerid = playerId + 1;
		if (resultPlayerid >= playerSize+1) {
			resultPlayerid = 1;
		}
		return resultPlayerid;
	}
	
	public static int getNextAttackSmartId(int playerId, 
			int playerIdStruggle, int playerSize, 
			Map<Integer, Smart> smartsMap, 
			boolean skeepPlayerBlank) {
		
		int resultPlayerId = getNextPlayerId(playerId, playerSize);
		Smart smart  = smartsMap.get(resultPlayerId);		
		// Bounds the search to playerSize+1 extra steps; if every seat is skipped, the caller's
		// own id comes back.
		int counter = playerSize;
		while (resultPlayerId == playerIdStruggle 
				|| (skeepPlayerBlank && smart.getCardsSize() == 0)) {
			
			if (counter < 0 ) {
				Log.d(TAG, "getNextAttackSmart break");
				resultPlayerId = playerId;
				break;
			}
			
			resultPlayerId = getNextPlayerId(resultPlayerId, playerSize);
			smart  = smartsMap.get(resultPlayerId);		
			counter--;
		}
		return resultPlayerId;
	}
	
	public static int calculateCardTypeSize(Collection<Card> cards, int type) {
		int size = 0;
		for (Card crd: cards) {
			if (crd.getType() == type) {
				size++;
			}
			// Stops once the count passes 3, so the result is at most 4.
			if (size > 3) {
				break;
			}
		}
		return size;
	}
	
	public static int calculateCardSuitSize(Collection<Card> cards, int suit) {
		int size = 0;
		for (Card crd: cards) {
			if (crd.getSuit() == suit) {
				size++;
			}
			// Stops once the count passes 12, so the result is at most 13.
			if (size > 12) {
				break;
			}
		}
		return size;
	}
	
	public static Card getCardMin(Collection<Card> srcCards, boolean trumpInclude, int suitTrump) {
		Card result = null;		
		for (Card card: srcCards) {
			if (card.getSuit() == suitTrump) {
				continue;
			}
			// Ties keep the earliest card; trump cards take no part in this pass.
			if (result == null) {
				result = card;
			} else if (card.getWeight() < result.getWeight()) {
				result = card;
			}
		}
		// Falls back to the lowest trump only when the hand holds no card of another suit.
		if (trumpInclude && result == null) {
			result = getTrumpCardMin(srcCards, suitTrump);
		}
		return result;
	}
	
	public static Card getTrumpCardMin(Collection<Card> srcCards, int suitTrump) {
		Card result = null;		
		for (Card card: srcCards) {
			if (card.getSuit() != suitTrump) {
				continue;
			}
			if (result == null) {
				result = card;
			} else if (card.getWeight() < result.getWeight()) {
				result = card;
			}
		}
		return result;
	}
	
	public static Card getTrumpCardMax(Collection<Card> srcCards, int suitTrump) {
		Card result = null;		
		for (Card card: srcCards) {
			if (card.getSuit() != suitTrump) {
				continue;
			}
			if (result == null) {
				result = card;
			} else if (card.getWeight() > result.getWeight()) {
				result = card;
			}
		}
		return result;
	}
	
	public static boolean isCardLargestTrump(Collection<Card> srcCards, Card target, int suitTramp) {
		
		boolean result = true;
		
		if (target.getSuit() != suitTramp) {
			return false;
		}
		
		// type 14 is the ace
		if (target.getType() == 14) {
			return result;
		}
		
		// Orders by weight, so two trumps of equal weight count as one entry.
		TreeSet<Card> cardsTrump = new TreeSet<Card>(new Comparator<Card>() {
			public int compare(Card lhs, Card rhs) {
				if (lhs.getWeight() > rhs.getWeight()) {
					return 1;
				} else if (lhs.getWeight() < rhs.getWeight()) {
					return -1;
				}
				return 0;
			};
		});
		
		for (Card card: srcCards) {
			if (card.getSuit() == suitTramp) {
				cardsTrump.add(card);
			}
		}
		
		Card minTrampCard = null;		
		// Walks down from the highest trump and keeps the lowest card of an unbroken type run that
		// starts at the ace; any gap, or a missing ace, ends the walk.
		for (Card trampCrd: cardsTrump.descendingSet()) {
			if (minTrampCard == null) {
				if (trampCrd.getType() == 14) {
					minTrampCard = trampCrd;	
				} else {
					break;
				}				
			} else if (minTrampCard.getType() == trampCrd.getType()+1) {
				minTrampCard = trampCrd;
			} else {
				break;
			}
		} 
		
		// True when target is at most one type below the run. Example: the cards hold a trump ace,
		// king and queen (14, 13, 12); a jack (11) gives true and a ten (10) gives false.
		if (minTrampCard == null || minTrampCard.getType() > target.getType()+1) {
			return false;
		}
		return result;
	}	
	
	/**
	 * Counts only the players (SMART_NAME_PLAYER) that still hold cards.
	 */
	public static int calculateCurrentPlayerSize(TreeMap<Integer, Smart> smartsMap) {
		int result = 0;
		for (Smart smart: smartsMap.values()) {
			if (smart.getName() != GameManager.SMART_NAME_PLAYER) {
				continue;
			}
			if (smart.getCardsSize() > 0) {
				result++;
			}
		}
		return result;
	}

}
