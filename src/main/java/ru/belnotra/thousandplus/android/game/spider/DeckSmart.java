/*
 * Spider pile that takes no drops, since getCardsAvailableForImp returns null for every source
 * card.
 */
package ru.belnotra.thousandplus.android.game.spider;

import java.util.List;

import ru.belnotra.cardsdk.game.Card;

public class DeckSmart extends SpiderSmart {

    private static final long serialVersionUID = -8665254578106376050L;

    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        return null;
    }
}
