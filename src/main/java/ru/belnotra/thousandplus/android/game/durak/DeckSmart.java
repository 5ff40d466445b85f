/*
 * Durak card holder for the deck: it offers no sub-cards and no import targets (both return null)
 * and orders its cards with Smart.CardComparator.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.util.Comparator;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

public class DeckSmart extends DurakSmart {
	private static final long serialVersionUID = 998080027956512696L;
	public static final String TAG = "DeckSmart";

	@Override
	public List<Card> getSubCards(Card card) {
		return null;
	}

	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card traget) {
		return null;
	}

	@Override
	protected Comparator<Card> createCardComparator() {
		return new Smart.CardComparator();
	}

}
