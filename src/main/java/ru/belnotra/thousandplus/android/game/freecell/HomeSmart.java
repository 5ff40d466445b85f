/*
 * Models a HOME pile that builds up by suit from the ace and gives no cards back, since its export
 * and run queries return null.
 */
package ru.belnotra.thousandplus.android.game.freecell;

import java.util.List;
import java.util.Vector;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class HomeSmart extends FreeCellSmart {

	private static final long serialVersionUID = -9046212827507578936L;	
	
	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card trg) {
		// The single accepted ace is returned in cardsAvailableForExp, so that buffer is cleared
		// first.
		cardsAvailableForExp.clear();		
		
		Smart srcSmart = getGameManager().getSmartsMap().get(src.getWhose());
		if (srcSmart == null) {
		    return cardsAvailableForImp;
		}
		
		// Only the top card of its source can move here; otherwise the cardsAvailableForImp buffer
		// is returned as it stands.
		if (!srcSmart.getLastCard().equals(src)) {
			return cardsAvailableForImp;
		}
		
		if (getCardsSize() == 0) {
			Card lastCard = srcSmart.getLastCard();
			if (lastCard == null 
					|| lastCard.getType() != 14 
					|| lastCard.equals(srcSmart.getBlankCard())) {
				return null;
			}
			cardsAvailableForExp.add(lastCard);
			return cardsAvailableForExp;
		}

		return getFromAnyAndBelow(src, trg);
	}
	
	@Override
	public List<Card> getSubCards(Card card) {
		return null;
	}
	
	@Override
	public List<Card> getSubCards(Card card, int freecell) {
		return null;
	}
	
	@Override
	public List<Card> getCardsAvailableForExp() {
		return null;
	}
	
	@Override
	protected boolean isNecessarySuit(Card src, Card trg) {
	    return src.getSuit() == trg.getSuit();
	}
	
	protected List<Card> getFromAnyAndBelow(Card src, Card trg) {
		Vector<Card> cards = new Vector<Card>();
		// an ace on the home pile counts as rank 1
		int trgType = trg.getType() == 14 ? 1 : trg.getType();
		// Example: a target ace (counted as 1) and a 2 of the same suit give 2 - 1 = 1, so the 2
		// is accepted; anything else yields an empty Vector.
		if (isNecessarySuit(src, trg) && src.getType() - trgType == 1) {
		    cards.add(src);
		}
		return cards;
	}	

}
