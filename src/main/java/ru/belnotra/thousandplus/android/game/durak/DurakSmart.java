package ru.belnotra.thousandplus.android.game.durak;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;

/**
 * Base of the Durak smarts: a hand, the two table rows, the deck and the discard pile. The cards
 * are kept in a list in the order they came, unless a subclass swaps in a sorted set.
 */
public abstract class DurakSmart extends Smart {

	private static final long serialVersionUID = -2946173740319627652L;

	/** Transient, so init rebuilds them after deserialization. */
	protected transient ArrayList<Card> cardsAvailableForExp;

	protected transient ArrayList<Card> cardsAvailableForImp;

	/** Not transient: the cards are saved with the game. */
	private Collection<Card> cards;

	@Override
	public void init(int id, GameManager manager) {
		super.init(id, manager);
		cardsAvailableForExp = new ArrayList<Card>(1);
		cardsAvailableForImp = new ArrayList<Card>(1);
		if (getCards() == null) {
			setCards(new ArrayList<Card>());
		}
	}

	@Override
	public Collection<Card> getCards() {
		return cards;
	}

	@Override
	public void setCards(Collection<Card> cards) {
		this.cards = cards;
	}

	/**
	 * @return the card put last on a table row or the top card of the deck; null when empty
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Card getLastCard() {
		if (cards.isEmpty()) {
			return null;
		}
		if (cards instanceof List<?>) {
			List<Card> list = (List<Card>) cards;
			return list.get(list.size() - 1);
		}
		return ((SortedSet<Card>) cards).last();
	}

	/**
	 * @return the table row of the attack cards
	 */
	public DurakSmart getAttackHomeSmart() {
		DurakGameManager manager = (DurakGameManager) getGameManager();
		return (DurakSmart) manager.getSmartsMap().get(manager.getAttackHomeSmartId());
	}

	/**
	 * @return the table row of the cards that beat them
	 */
	public DurakSmart getStruggleHomeSmart() {
		DurakGameManager manager = (DurakGameManager) getGameManager();
		return (DurakSmart) manager.getSmartsMap().get(manager.getDefenseHomeSmartId());
	}

}
