/*
 * Models a free cell that holds one card: it accepts a card only while empty and exports
 * everything it holds.
 */
package ru.belnotra.thousandplus.android.game.freecell;

import java.util.List;
import java.util.Vector;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class StoreSmart extends FreeCellSmart {

	private static final long serialVersionUID = -8982816440620235717L;

	public StoreSmart () {
		super();
	}
	
	@Override
	public Vector<Card> getCardsAvailableForImp(Card src, Card trg) {
		Vector<Card> result = null;
			
		Smart srcSmart = getGameManager().getSmartsMap().get(src.getWhose());
		// Only an empty cell accepts, and only the source's top exportable card when that card is
		// src; otherwise the result is null.
		if (getCardsSize() == 0) {
			List<Card> srcExpCard = (List<Card>)srcSmart.getCardsAvailableForExp();
			if (srcExpCard != null && srcExpCard.size() != 0) {
				Card lastSrc = srcExpCard.get(srcExpCard.size()-1);
				if (lastSrc != null && !lastSrc.equals(srcSmart.getBlankCard())) {
					if (lastSrc.equals(src)) {
						result = new Vector<Card>(1);
						result.add(lastSrc);
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public List<Card> getCardsAvailableForExp() {		
		// Returns the live card list, not a copy.
		return (List<Card>)getCards();
	}
	
}
