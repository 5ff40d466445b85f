/*
 * Spider home pile that accepts nothing dropped on it: getCardsAvailableForImp returns null for
 * any source.
 */
package ru.belnotra.thousandplus.android.game.spider;

import java.util.List;

import ru.belnotra.cardsdk.game.Card;

public class HomeSmart extends SpiderSmart {

    private static final long serialVersionUID = -8390590257434394857L;

    @Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
        return null;
    }

}
