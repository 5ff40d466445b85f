/*
 * Thousand deck pile: getSubCards and getCardsAvailableForImp both return null, so it offers no
 * runs and takes no drops, and createCardComparator supplies the card SDK's Smart.CardComparator
 * for its ordering.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import java.util.Comparator;
import java.util.Vector;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class DeckSmart extends ThousandSmart {

    public static final String TAG = "DeckSmart"; // Logs

    private static final long serialVersionUID = 998080027956512696L;

    @Override
    public Vector<Card> getSubCards(Card card) {
        return null;
    }

    @Override
    public Vector<Card> getCardsAvailableForImp(Card src, Card traget) {
        return null;
    }

    @Override
    protected Comparator<Card> createCardComparator() {
        return new Smart.CardComparator();
    }

}
