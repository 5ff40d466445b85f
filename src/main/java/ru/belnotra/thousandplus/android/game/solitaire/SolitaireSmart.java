/*
 * Base pile for the solitaire board: it keeps its cards in its own collection and decides which
 * cards another pile may drop onto it. An import check asks the source pile for its export list
 * and takes the first face-up card that fits, plus every card after it. An empty pile needs a type
 * 13 to start; a non-empty pile needs the other colour and one rank below its top card. The two
 * working lists are transient, created in init and reused by each call, so a returned list is
 * overwritten by the next call of the same kind.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;

public class SolitaireSmart extends Smart {
    public static final String TAG = "SolitaireSmart";
   
    private static final long serialVersionUID = 90265976362394357L;

    protected transient ArrayList<Card> cardsAvailableForImp;
    protected transient ArrayList<Card> cardsAvailableForExp;
    /**
     * Not transient, so the cards survive serialization, while init must rebuild the working
     * lists.
     */
    private Collection<Card> myCards;
    
    @Override
    public void init(int id, GameManager gameManager) {
        super.init(id, gameManager);

        this.cardsAvailableForExp = new ArrayList<Card>(20);
        this.cardsAvailableForImp = new ArrayList<Card>(14);
        
        // Cards restored or set before init are kept; only a missing collection is replaced with
        // an empty list.
        if (getCards() == null) 
            setCards(new ArrayList<Card>());
    }
       
    @Override
    public Collection<Card> getCards() {
        return myCards;
    }
    
    @Override
    public void setCards(Collection<Card> cards) {
        this.myCards = cards;
    }

    public List<Card> getResponseToClick(Card card) {
        return null;
    }
    
    @Override
    public List<Card> getSubCards(Card card) {
        List<Card> list = null;
        
        if (card != null && card.isAttr(Card.FLAG_FACE)) {
            
            int ix = ((List<Card>)myCards).indexOf(card);
            
            if (ix < 0) {
                Log.e(TAG, "error getSubCards card no found " + card);
            } else {
                // Unlike DeckFaceSmart and HomeSmart, any face-up card returns itself and every
                // card above it, e.g. the third of five cards gives the last three.
                cardsAvailableForExp.clear();
                cardsAvailableForExp.addAll(((List<Card>)myCards).subList(ix, myCards.size()));
                list = cardsAvailableForExp;
            }
        }
        
        return list;
    }

    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        // src is used only to find its pile through src.getWhose(); the candidates come from that
        // pile's export list.
        SolitaireSmart srcSmart = (SolitaireSmart)getGameManager().getSmartsMap().get(src.getWhose());
        
        return myCards.size() == 0 ? getFromCardTypeAndBelow(srcSmart, 13) : getFromAnyAndBelow(srcSmart);
    }
    
    protected List<Card> getFromCardTypeAndBelow(Smart srcSmart, int cardType) {
        cardsAvailableForImp.clear();
        
        boolean isRun = false;
        
        Card card = null;
        
        // The source pile decides what it exports; DeckFaceSmart, for instance, offers only its
        // top card.
        List<Card> cardsSrc = (List<Card>)srcSmart.getCardsAvailableForExp();
        
        for (int i = 0; i < cardsSrc.size(); i++) {
            card = cardsSrc.get(i);
            
            // Once the first qualifying card is found, it and every later card are taken without
            // further checks. With an export list of [5, 13, 12], where 13 is face up, the
            // result is [13, 12].
            if (!isRun) {
                if (card.isAttr(Card.FLAG_FACE) && card.getType() == cardType) {
                    isRun = true;
                } else {
                    isRun = false;
                }
            }
            
            if (isRun)
                cardsAvailableForImp.add(card);
        }

        return cardsAvailableForImp;
    }
    
    protected List<Card> getFromAnyAndBelow(Smart srcSmart) {
        this.cardsAvailableForImp.clear();
        
        if (srcSmart == null) 
            return this.cardsAvailableForImp;
        
        Card myLastCard = getLastCard();
        
        boolean isAny = false;
        
        Card card = null;
        
        List<Card> cardsSrc = (List<Card>)srcSmart.getCardsAvailableForExp();
        
        // A null export list gives an empty result.
        if (cardsSrc == null) 
            return this.cardsAvailableForImp;
        
        for (int i = 0; i < cardsSrc.size(); i++) {
            card = cardsSrc.get(i);
            
            if (!isAny) {
                // The run starts at a face-up card, of the other colour and one rank
                // below this pile's top card; the ace ranks below the two.
                if (card.isAttr(Card.FLAG_FACE) && 
                        isNecessarySuit(card, myLastCard) && 
                        getRank(myLastCard) - getRank(card) == 1) {
                    // Example: on a suit 3 type 8 top, a face-up suit 1 type 7 starts the run; on
                    // a suit 3 type 2 top, a suit 1 type 14 does, since its rank is 1.
                    isAny = true;
                } else {
                    isAny = false;
                }
            }
            
            if (isAny)
                this.cardsAvailableForImp.add(card);
        }

        return this.cardsAvailableForImp;
    }
    
    @Override
    public Card getLastCard() {
        return myCards.isEmpty() ? getBlankCard() : ((List<Card>)myCards).get(myCards.size() - 1);
    }
    
    /** @return the card's rank in a column or a foundation: the ace is 1, below the two */
    public static int getRank(Card card) {
        return card.getType() == 14 ? 1 : card.getType();
    }
    
    // true when the two cards' suits are of different colours (suits 1 and 2 form one colour)
    protected boolean isNecessarySuit(Card cardSrc, Card cardTarget) {
        int suitSrcSign;
        int suitSrc = cardSrc.getSuit();
        
        if (suitSrc == 1 || suitSrc == 2) {
            suitSrcSign = -1;
        } else {
            suitSrcSign = 1;
        }
        
        
        int suitTargetSign;
        int suitTarget = cardTarget.getSuit();
        
        if (suitTarget == 1 || suitTarget == 2) {
            suitTargetSign = -1;
        } else {
            suitTargetSign = 1;
        }
        
        // Example: suits 1 and 3 give signs -1 and 1, whose product is -1, so true; suits 1 and 2,
        // or 3 and 4, give a product of 1, so false.
        return suitSrcSign * suitTargetSign < 0 ? true : false;
    }
    
}
