/*
 * A pile that accepts cards by adjacency of type. Every card added to it is re-marked MOVECARD.
 * getCardsAvailableForImp returns the shared cardsAvailableForImp list: it holds the source card
 * if it may be placed and is empty otherwise. The list is cleared on each call, so callers must
 * use it before calling again. Cards are kept sorted by type through CardComparator.
 */
package ru.belnotra.thousandplus.android.game.nine;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;

public class HomeSmart extends NineSmart {

	public static final String TAG = HomeSmart.class.getSimpleName();
	private static final long serialVersionUID = 1373191486399072599L;
	
	@Override
	public void addCard(Card card) {
		super.addCard(card);
		// Must run after super.addCard, which marks the card as HANDCARD; this overwrites it with MOVECARD.
		card.setWhere(Card.MOVECARD);
	}

	@Override
	public List<Card> getSubCards(Card card) {
		return null;
	}
	
	@Override
	public TreeSet<Card> getCardsAvailableForExp() {
		// Clears the shared list but always returns null, so nothing can be taken from this pile.
		cardsAvailableForExp.clear();
		return null;
	}
	
	@Override
	public List<Card> getCardsAvailableForImp(Card sourceCard, Card targetCard) {
		cardsAvailableForImp.clear();
		
		NineGameManager gameManager = (NineGameManager)getGameManager();
		
		if(getCardsSize()==0) {
			// an empty home pile accepts only a nine; the very first move must be the nine of suit 3
			if(sourceCard.getType()==9) {
				if(gameManager.getNumRound()!=0||gameManager.getNumMove()!=0||sourceCard.getSuit()==3) {
					cardsAvailableForImp.add(sourceCard);
				}
			}
		} else {
			// With no target, the source is compared by type alone with both ends of the run in
			// the blank card's suit. It is accepted when it is one away from either end; for
			// example, with a run from 8 to 10, a 7 or an 11 passes.
			if(targetCard==null) {
				final Cards pOfC = getPackOfCards();
				final int linkingSuit = getBlankCard().getSuit();
				final Card cardMax = pOfC.getMax(linkingSuit, 2, 0);
				final Card cardMin = pOfC.getMin(linkingSuit, 2, 0);
				if(Math.abs(cardMax.getType()-sourceCard.getType())==1) {
					cardsAvailableForImp.add(sourceCard);
				} else if(Math.abs(cardMin.getType()-sourceCard.getType())==1) {
					cardsAvailableForImp.add(sourceCard);
				}
			} else {
				// With a target, the source needs the same suit and a type one away, e.g. a target
				// 10 accepts 9 or 11 of its suit.
				if(sourceCard.getSuit()==targetCard.getSuit()) {
					if(Math.abs(targetCard.getType()-sourceCard.getType())==1) {
						cardsAvailableForImp.add(sourceCard);
					}
				}
			}
		}
		
		return cardsAvailableForImp;
	}
	
	@Override
	protected Comparator<Card> createCardComparator() {
		return new CardComparator();
	}
	
	public static final class CardComparator implements Comparator<Card>, Serializable {

		private static final long serialVersionUID = 9050611168075125202L;

		@Override
		public int compare(Card c1, Card c2) {
			// Orders by type, and only an equal id gives 0; two different cards of equal type get
			// -1 in both directions, so a sorted set keeps both.
			return c1.getId()==c2.getId()?0:(c1.getType()>c2.getType()?1:-1);
		}
		
	}
	
	public static final class BlankCardComparator implements Comparator<Card>, Serializable {

		private static final long serialVersionUID = 6379930284300972205L;

		@Override
		public int compare(Card c1, Card c2) {
			// Any two cards of one suit compare as 0 and the rest as 1, so a sorted set would keep
			// one card per suit.
			return c1.getSuit()==c2.getSuit()?0:1;
		}
		
	}
	
}
