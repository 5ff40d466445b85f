/*
 * Defines the face-up waste pile and plans an automatic finish of the game. The pile exports only
 * its top card, returns null for imports, and gives a sub-list only for its top card.
 * createAutoMoveCards reads every pile through the game manager's smart map and works on copies of
 * their card lists, so no pile's list is changed. It repeatedly places eligible top cards onto
 * HOME piles and marks each chosen card with setTargetWhose. The returned list holds the planned
 * moves in the order they were found.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class DeckFaceSmart extends SolitaireSmart {
    private static final long serialVersionUID = -8637429158102562830L;
    
    private static final String TAG = "DeckFaceSmart";
    
    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        // Returns null for every src and target, so this pile never builds an import list.
        return null;
    }
    
    @Override
    public List<Card> getCardsAvailableForExp() {
        List<Card> cards = new ArrayList<Card>();
        // On an empty pile, SolitaireSmart.getLastCard yields a blank card, so the list always
        // holds exactly one entry.
        cards.add(getLastCard());
        return cards;
    }
    
    @Override
    public List<Card> getSubCards(Card card) {
        List<Card> list = null;
        
        if (card != null && card.isAttr(Card.FLAG_FACE)) {
            
            List<Card> cards = (List<Card>)getCards();
            
            int ix = cards.indexOf(card);
            
            if (ix < 0) {
                // Logging leaves list null, so a card that is not in this pile is handled the same
                // as a card that does not match.
                Log.e(TAG, "error getSubCards card no found " + card);
            } else {
                // A sub-list is built only for the top card, so it always holds that one card. Any
                // lower card, a null card or a face-down one gives null.
                if (card.equals(cards.get(cards.size() - 1))) 
                    list = new ArrayList<Card>(cards.subList(ix, getCards().size()));
            }
        }
        
        return list;
    }
    
    /**
     * Returns null when the board does not allow an automatic finish; otherwise returns the
     * planned moves, which may be an empty list.
     */
    public List<Card> createAutoMoveCards() {
        
        List<Card> autoMoveCards = new ArrayList<Card>();
        
        List<List<Card>> smartCards = new ArrayList<List<Card>>();
        
        // Maps each HOME pile to a working copy of its cards, so a card placed earlier in the plan
        // is seen by later checks.
        Map<Smart, List<Card>> targetWhoses = new HashMap<Smart, List<Card>>();
        
        Card card = null;
        
        // First pass checks every pile. COLUMN piles may hold only face-up cards, the DECK
        // must be empty and DECK_FACE may hold at most one card. HOME piles become
        // targets, holding copied cards.
        for (Smart smart : getGameManager().getSmartsMap().values()) {
            switch (smart.getName()) {
            case SolitaireGameManager.HOME:
                List<Card> homeCards = new ArrayList<Card>(smart.getCards());
                targetWhoses.put(smart, homeCards);
                break;
                
            case SolitaireGameManager.COLUMN:
                for (Card c : smart.getCards()) {
                    if (!c.isAttr(Card.FLAG_FACE))
                        return null;
                }
                break;
                
            case SolitaireGameManager.DECK:                
                if (smart.getCardsSize() > 0)
                    return null;
                break;
                
            case SolitaireGameManager.DECK_FACE:
                if (smart.getCardsSize() > 1)
                    return null;
                break;
            }
        }
        
        // Only non-empty COLUMN and DECK_FACE piles become sources, and each one is a copy.
        for (Smart smart : getGameManager().getSmartsMap().values()) {
            switch (smart.getName()) {
            case SolitaireGameManager.COLUMN:
            case SolitaireGameManager.DECK_FACE:
                if (smart.getCardsSize() > 0)
                    smartCards.add(new ArrayList<Card>(smart.getCards()));
                break;
            }
        }
        
        List<Card> cards;
        // Holds the rank of the HOME top card, with 14 counted as 1, as in HomeSmart.
        int targetCardType = 0;
        
        while (!smartCards.isEmpty()) {
            for (int i = 0; i < smartCards.size(); i++) {
                cards =  smartCards.get(i);
                if (cards.size() > 0) {
                    card = cards.get(cards.size() - 1);
                    
                    // When several HOME piles are empty, HashMap iteration order decides which one
                    // receives a type 14 card.
                    for (Smart smart : targetWhoses.keySet()) {
                        List<Card> homeCards = targetWhoses.get(smart);
                        
                        if (homeCards.size() == 0) {
                            if (card.getType() == 14) {
                                cards.remove(card);
                                homeCards.add(card);
                                card.setTargetWhose(smart.getId());
                                autoMoveCards.add(card);
                                // The break stops at the first pile that accepts the card, so a
                                // card is never planned twice.
                                break;
                            } 
                        } else {
                            Card c = homeCards.get(homeCards.size() - 1);
                            if (c.getType() == 14) {
                                targetCardType = 1;
                            } else {
                                targetCardType = c.getType();
                            }
                            // Example: if the HOME top is suit 3 type 14, targetCardType is 1 and
                            // only a suit 3 type 2 fits; on a type 9, only a type 10 of the same
                            // suit fits.
                            if ((c.getSuit() == card.getSuit()) && (card.getType() - targetCardType == 1)) {
                                cards.remove(card);
                                homeCards.add(card);
                                card.setTargetWhose(smart.getId());
                                autoMoveCards.add(card);
                                break;
                            }
                        }
                    }
                } else {
                    // Removing by index shifts the later lists down by one, so the next list is
                    // skipped in this pass and reached in the next pass of the while loop.
                    smartCards.remove(cards);
                }
            }
        }
        
        return autoMoveCards;
    }

}
