/*
 * A card holder that swaps the sorted TreeSet installed by NineSmart.init for a plain ArrayList.
 * It returns null for both sub-cards and accepted cards, so it offers nothing to lay on and
 * nothing to take.
 */
package ru.belnotra.thousandplus.android.game.nine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;

public class DeckSmart extends NineSmart {

	public static final String TAG = DeckSmart.class.getSimpleName();
	private static final long serialVersionUID = 371199368139873017L;
	
	@Override
	public void init(int id, GameManager gameManager) {
		super.init(id,gameManager);
		// Must follow super.init, which has just set a TreeSet; the ArrayList replaces it, so
		// these cards are not ordered by any comparator.
		setCards(new ArrayList<Card>());
	}

	@Override
	public Vector<Card> getSubCards(Card card) {
		return null;
	}
	
	@Override
	public Vector<Card> getCardsAvailableForImp(Card sourceCard, Card targetCard) {
		
		return null;
	}

	@Override
	protected Comparator<Card> createCardComparator() {
		return new Smart.CardComparator();
	}

}
