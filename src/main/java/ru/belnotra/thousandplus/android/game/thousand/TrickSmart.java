package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.cardsdk.game.Card;

public class TrickSmart extends ThousandSmart {

    private static final long serialVersionUID = -256713557179812767L;
    private int playerId;

    /**
     * bindPlayerId should be called first; otherwise the card's owner is recorded as 0.
     */
    public void addCard(Card card) {
        getCards().add(card);
        // 16: place code for cards lying in a trick
        card.setWhere(16);
        card.setBindSmartId(getId());
        card.setWhose(playerId);
    }

    public void bindPlayerId(int id){
        playerId = id;
    }
}
