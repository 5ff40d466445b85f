/*
 * Defines the stock pile: a click returns the cards to turn over, and the pile returns null for
 * sub-cards and for imports.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;

public class DeckSmart extends SolitaireSmart {

    private static final long serialVersionUID = -6463932097856722884L;
    
    @Override
    public List<Card> getResponseToClick(Card card) {
        // Stays null when the pile is empty.
        List<Card> respCards = null;
        List<Card> cards = (List<Card>)getCards();
        
        if (!getCards().isEmpty()) {
            int ix = getCards().size() - 1;
            // Example: with takeCard 3 and four cards, the result is the cards at indexes 3, 2 and
            // 1, topmost first; with only two cards, both are returned.
            int takeCard = ((SolitaireGameManager)getGameManager()).getTakeCard();            
            respCards = new ArrayList<Card>(takeCard);
            
            for (int count = 0; ix > -1 && count < takeCard; count++, ix--) {
                respCards.add(cards.get(ix));
            }
        }
        
        return respCards;
    }
    
    @Override
    public List<Card> getSubCards(Card card) {
        return null;
    }
    
    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        return null;
    }

}
