/*
 * Defines a foundation pile. It accepts only the top card of the source pile and builds up in one
 * suit starting from type 14, and it exports only its own top card. Import and export results
 * reuse the lists inherited from SolitaireSmart, so each call overwrites the list the previous
 * call returned.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class HomeSmart extends SolitaireSmart {
    private static final long serialVersionUID = 6921612625112623375L;
    
    private static final String TAG = "HomeSmart";
    
    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        cardsAvailableForImp.clear();
        
        // The pile holding src is looked up by src.getWhose(); an unknown key gives an empty
        // result.
        Smart srcSmart = getGameManager().getSmartsMap().get(src.getWhose());        
        
        if (srcSmart == null) {
            return cardsAvailableForImp;    
        } else if (!srcSmart.getLastCard().equals(src)) {
            return cardsAvailableForImp;
        }
        
        // An empty pile starts only with type 14. Otherwise the card must match target's suit and
        // be one type higher, with 14 counted as 1, e.g. on a 14 only a 2 fits.
        if (getCards().size() == 0) {
            if (src.getType() == 14) {
                cardsAvailableForImp.add(src);
            }
        } else {
            int type = 0;
            
            if (target.getType() == 14) {
                type = 1;
            } else {
                type = target.getType();
            }
            
            if ((src.getSuit() == target.getSuit()) && (src.getType() - type == 1)) {
                cardsAvailableForImp.add(src);
            }
        }
        
        return cardsAvailableForImp;
    }
    
    @Override
    public List<Card> getSubCards(Card card) {
        List<Card> list = null;
        
        if (card != null && card.isAttr(Card.FLAG_FACE)) {
            
            List<Card> cards = (List<Card>)getCards();
            
            int ix = cards.indexOf(card);
            
            if (ix < 0) {
                Log.e(TAG, "error getSubCards card no found " + card);
            } else {
                // Only the top card gives a one-card list; a lower card gives null.
                if (card.equals(cards.get(cards.size() - 1))) {
                    cardsAvailableForExp.clear();
                    cardsAvailableForExp.addAll(cards.subList(ix, getCards().size()));
                    list = cardsAvailableForExp;
                }
            }
        }
        
        return list;
    }
    
    @Override
    public List<Card> getCardsAvailableForExp() {
        List<Card> cards = null;
        cardsAvailableForExp.clear();
        // An empty pile returns an empty list, not null and not the blank card that getLastCard
        // returns.
        if (getCards().isEmpty()) {
            cards = cardsAvailableForExp;
        } else {
            cardsAvailableForExp.add(((List<Card>)getCards()).get(getCards().size() - 1));
            cards = cardsAvailableForExp;
        }
        
        return cards;
    }

}
