/*
 * Spider pile logic: the pile's cards live in myCards, and init builds two reusable result lists.
 * getCardsAvailableForExp and getSubCards return the tail of the pile only where it descends one
 * rank at a time within one suit, with getCardType counting an ace as 1. getCardsAvailableForImp
 * looks up the source pile's smart through the game manager. An empty pile accepts any valid
 * sub-run that starts at the source card; otherwise it keeps only those exportable source cards
 * that fit under its own last card. getCardsForMoveHome detects a complete king-down-to-ace suit
 * at the end of the pile.
 */
package ru.belnotra.thousandplus.android.game.spider;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;

public class SpiderSmart extends Smart {
    public static final String TAG = "SpiderSmart";

    private static final long serialVersionUID = 2567486879183656422L;

    /**
     * Both lists are returned to callers as they are and reused, so the next call clears what an
     * earlier caller received; being transient, they are null after deserialization until init
     * runs again.
     */
    protected transient ArrayList<Card> cardsAvailableForExp;
    protected transient ArrayList<Card> cardsAvailableForImp;

    /**
     * Serialized with the smart; setCards casts to ArrayList, so any other Collection type throws
     * ClassCastException there.
     */
    private ArrayList<Card> myCards;

    @Override
    public void init(int id, GameManager gameManager) {
        super.init(id, gameManager);
        cardsAvailableForExp = new ArrayList<Card>(20);
        cardsAvailableForImp = new ArrayList<Card>(14);
        // Only creates an empty list when none exists, so cards restored by deserialization or set
        // earlier are kept.
        if (getCards() == null) {
            setCards(new ArrayList<Card>());
        }
    }

    @Override
    public List<Card> getSubCards(Card card) {
        if (card == null || myCards.isEmpty()) { return null; }

        int i = myCards.indexOf(card);
        if (i < 0) {
            Log.e(TAG, "error getSubCards card no found " + card);
            return null;
        }

        int toIndex = myCards.size();
        int fromIndex = i;
        cardsAvailableForExp.clear();
        if (fromIndex + 1 == toIndex) { // 1 карту
            // не проверяем на цвет
            cardsAvailableForExp.add(card);
            return cardsAvailableForExp;
        } else {
            // Walks down from the chosen card while each pair drops by exactly one rank within one
            // suit; only type and suit are compared. Example: tail 9♠, 8♠, 7♠ from 9♠ gives 9-8=1
            // and 8-7=1, so j reaches the last index.
            int size = myCards.size();
            int j;
            for (j = i; j < size; j++) {
                if (j + 1 >= size) {
                    break;
                }
                Card card1 = myCards.get(j);
                Card card2 = myCards.get(j + 1);
                if (getCardType(card1) - getCardType(card2) == 1 && card1.getSuit() == card2.getSuit()) {
                    continue;
                } else {
                    break;
                }
            }
            // j+1 reaches size only when every pair matched, because a mismatch breaks with j+1
            // still below size and falls through to return null.
            if (j + 1 >= size) {
                cardsAvailableForExp.addAll(myCards.subList(i, myCards.size()));
                return cardsAvailableForExp;
            }
        }

        return null;
    }

    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card traget) {
        // The card's owner id (getWhose) is the key into the manager's smart map, which gives the
        // pile the card is being dragged from.
        Smart srcSmart = getGameManager().getSmartsMap().get(src.getWhose());

        // An empty pile takes whatever run getSubCards allows from the source card, with no rank
        // limit.
        if (myCards.size() == 0) {
            return srcSmart.getSubCards(src);
        } else {
            return getFromAnyAndBelow(srcSmart);
        }
    }

    public List<Card> getCardsForMoveHome() {
        // A full suit needs 13 cards: an ace (type 14) last, then going upward 2, 3 … 13 of the
        // same suit, each face up. With 20 cards, indices 18 down to 7 must hold types 2 to
        // 13.
        if (myCards.isEmpty() || myCards.size() < 13) { return null; }

        Card card = getLastCard();
        if (card == null || card.getType() != 14) { return null; }

        int suit = card.getSuit();
        int limit = myCards.size() - 13;
        // The result starts with the ace and then holds 2 up to 13, which is the reverse of the
        // pile's own order.
        ArrayList<Card> run = new ArrayList<Card>();
        run.add(card);
        int start = 2;
        for (int i = myCards.size() - 2; i >= limit; i--, start++) {
            card = myCards.get(i);
            if (card.isAttr(Card.FLAG_FACE) && card.getSuit() == suit && card.getType() == start) {
                run.add(card);
            } else {
                return null;
            }
        }

        return run;
    }

    @Override
    public List<Card> getCardsAvailableForExp() {
        if (myCards.size() == 0) { return null; }

        cardsAvailableForExp.clear();
        cardsAvailableForExp.add(myCards.get(myCards.size() - 1));
        for (int i = myCards.size() - 1; i > -1; i--) { // от последней вверх
            if (i - 1 < 0) {
                return cardsAvailableForExp;
            }
            Card card1 = myCards.get(i);
            Card card2 = myCards.get(i - 1);
            if (getCardType(card2) - getCardType(card1) == 1 && card1.getSuit() == card2.getSuit()) {
                // Inserting at index 0 keeps the list in pile order, top card first.
                cardsAvailableForExp.add(0, card2);
            } else {
                return cardsAvailableForExp;
            }
        }
        return cardsAvailableForExp;
    }

    /**
     * Only reached with a non-empty pile, so myLastCard is a real card. Example: last card 9,
     * source run 10♦, 9♦, 8♦, 7♦: 9-10 and 9-9 fail and 9-8=1 starts the run, giving 8♦, 7♦.
     */
    protected List<Card> getFromAnyAndBelow(Smart srcSmart) {
        cardsAvailableForImp.clear();
        Card myLastCard = getLastCard();
        boolean isRun = false;

        // The first source card face up that is exactly one lower than my last card starts the
        // accepted part. Once isRun is true it stays true, so every card after it is included too.
        List<Card> cardsSrc = (List<Card>) srcSmart.getCardsAvailableForExp();
        if (cardsSrc != null) {
            for (int i = 0; i < cardsSrc.size(); i++) {
                Card card = cardsSrc.get(i);
                if (!isRun) {
                    if (card.isAttr(Card.FLAG_FACE) && getCardType(myLastCard) - getCardType(card) == 1) {
                        isRun = true;
                    } else {
                        isRun = false;
                    }
                }
                if (isRun) {
                    cardsAvailableForImp.add(card);
                }
            }
        }

        return cardsAvailableForImp;
    }

    /**
     * Maps the ace (type 14) to 1 so that it sits below a 2 in runs: 2 minus ace gives 2-1=1.
     */
    public int getCardType(Card card) {
        return (card.getType() == 14) ? 1 : card.getType();
    }

    @Override
    public Collection<Card> getCards() {
        return myCards;
    }

    @Override
    public void setCards(Collection<Card> cards) {
        this.myCards = (ArrayList<Card>) cards;
    }

    @Override
    public Card getLastCard() {
        // An empty pile yields the blank card instead of null, so callers can always read a type
        // from the result.
        return myCards.isEmpty() ? getBlankCard() : myCards.get(myCards.size() - 1);
    }

}
