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
    public List<Card> getCardsAvailableForImp(Card cardTarget, Card myCard) {
        cardsAvailableForImp.clear();
        
        Smart srcSmart = getGameManager().getSmartsMap().get(cardTarget.getWhose());        
        
        // Only the last card of its own pile, looked up through getWhose, may move here.
        if (srcSmart == null) {
            return cardsAvailableForImp;    
        } else if (!srcSmart.getLastCard().equals(cardTarget)) {
            return cardsAvailableForImp;
        }
        
        // An empty pile starts only with type 14. Otherwise the card must match myCard's suit and
        // be one type higher, with 14 counted as 1, e.g. on a 14 only a 2 fits.
        if (getCards().size() == 0) {
            if (cardTarget.getType() == 14) {
                cardsAvailableForImp.add(cardTarget);
            }
        } else {
            int type = 0;
            
            if (myCard.getType() == 14) {
                type = 1;
            } else {
                type = myCard.getType();
            }
            
            if ((cardTarget.getSuit() == myCard.getSuit()) && (cardTarget.getType() - type == 1)) {
                cardsAvailableForImp.add(cardTarget);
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
                if (card.equals(cards.get(cards.size() - 1))) {
                    // Fills the shared export list, so the returned list changes on the next call.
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
        if (getCards().isEmpty()) {
            cards = cardsAvailableForExp;
        } else {
            cardsAvailableForExp.add(((List<Card>)getCards()).get(getCards().size() - 1));
            cards = cardsAvailableForExp;
        }
        
        return cards;
    }

}
