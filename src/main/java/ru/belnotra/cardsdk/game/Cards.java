/*
 * Abstract deck API. It covers setup from a GameConfig, two single-int lookups (getCard and
 * getCardAt), lookup by type, suit, weight and where, and counts and min/max queries filtered by
 * owner, place and attribute. It also copies cards into a Smart and handles image names and
 * resource refresh. The implementations define what each filter value means.
 */
package ru.belnotra.cardsdk.game;

import java.util.HashMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;

public abstract class Cards {

    public abstract void init(GameConfig config);

    public abstract int size();

    public abstract Card[] getCards();

    public abstract void release();

    public abstract Card getCard(int id);

    public abstract Card getCardAt(int id);

    public abstract Card getCard(int type, int suit, int weight, int where);

    public abstract void copyCardInto(Smart smart);

    public abstract int getVolCards(int whose, int where, int attr, int attrEq);

    public abstract void copyAllInto(Smart smart);

    public abstract Card getMax(int whose, int where, int attr);

    public abstract Card getMin(int whose, int where, int attr);

    public abstract Card getMaxWeightCard(int whose, int where, int attr);

    public abstract Card getMinWeightCard(int whose, int where, int attr);

    public abstract String createNewImageName(String name, int position);

    public abstract void refreshImagesId(int whose, int where);

    public abstract HashMap<Integer, Card> getMapCards();

}
