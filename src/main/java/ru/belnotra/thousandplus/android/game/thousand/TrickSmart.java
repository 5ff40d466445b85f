/*
 * Collects the cards taken in tricks for one player. addCard adds a card to the list and tags it
 * with TRICKCARD, this smart's id and the player id set by bindPlayerId; called before binding,
 * whose is set to 0.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.cardsdk.game.Card;

public class TrickSmart extends ThousandSmart {

    private static final long serialVersionUID = -256713557179812767L;
    private int playerId;

    public void addCard(Card card) {
        getCards().add(card);
        card.setWhere(Card.TRICKCARD);
        card.setBindSmartId(getId());
        card.setWhose(playerId);
    }

    public void bindPlayerId(int id){
        playerId = id;
    }
}
