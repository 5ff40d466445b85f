/*
 * Extends Smart with a card collection and two working lists that are rebuilt rather than
 * serialized. init must run after construction or deserialization: it recreates the transient
 * lists and supplies an empty card list only when none is set. Cards are ordered with a
 * weight-based comparator.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.SortedCardsComparatorWeight;

public class ThousandSmart extends Smart {

	private static final long serialVersionUID = 8058137390165734098L;

    /**
     * Marked transient, so both lists are null after deserialization until init runs again.
     */
    protected transient ArrayList<Card> cardsAvailableForExp;
    protected transient ArrayList<Card> cardsAvailableForImp;

	private Collection<Card> myCards;

    public ThousandSmart() {
    }

	@Override
	public void init(int id, GameManager gm) {
		super.init(id, gm);
		cardsAvailableForExp = new ArrayList<>(1);
		cardsAvailableForImp = new ArrayList<>(14);
		// The check keeps cards restored by deserialization or set earlier through setCards
		// instead of replacing them.
		if(getCards() == null) setCards(new ArrayList<Card>());
	}

	public Collection<Card> getCards() {
		return myCards;
	}
	
	public void setCards(final Collection<Card> c) {
		myCards = c;
	}
	
    public void setScore(int score) {
    }

    /**
     * A card that is not held is only logged, not thrown, so play continues after a mismatch.
     */
    public void removeCard(final Card card) {
        boolean remove = getCards().remove(card);
        if(!remove) Log.e("Smart", "removeCard error card "+card.getImageName()+"smart id="+getId());
    }
	
	@Override
	protected Comparator<Card> createCardComparator() {
		return new SortedCardsComparatorWeight();
	}

}
