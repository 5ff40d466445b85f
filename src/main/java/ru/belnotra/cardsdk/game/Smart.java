/*
 * Base for a card holder identified by an int id, whose subclasses supply the card collection
 * through getCards and setCards. init sets the id and manager and marks a blank placeholder card
 * as blank and owned by this holder. addCard and removeCard keep each card's owner fields in step
 * with membership. The manager, column, name and control flags are transient, so after
 * deserialization init must run again, and initOrigCard then swaps the held cards for the
 * instances with the same ids from the manager's pack.
 */
package ru.belnotra.cardsdk.game;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public abstract class Smart implements Serializable {
	private static final long serialVersionUID = 4774521639364160824L;
	public static final String TAG = "Smart";
	private transient GameManager manager;
	private int id;
	private transient int column = 0;
	private transient int name;
	private transient boolean remoteControl;
	private transient boolean manualControl;
	private Card blankCard;

	/**
	 * Equal ids compare as 0. Distinct cards of the same type are ordered by id, so a TreeSet keeps
	 * and finds both.
	 */
	public static final class CardComparator implements Comparator<Card> {
		@Override
		public int compare(Card card1, Card card2) {
			return card1.getId() == card2.getId() ? 0
					: card1.getType() != card2.getType() ? (card1.getType() > card2.getType() ? 1 : -1)
					: card1.getId() > card2.getId() ? 1 : -1;
		}
	}

	public void init(int id, GameManager manager) {
		setId(id);
		this.manager = manager;
		// blankCard is serialized, so an existing one is reused and only its owner and blank flag
		// are set again.
		if (blankCard == null) {
			blankCard = new Card();
		}
		blankCard.setWhose(getId());
		blankCard.setAttr(Card.FLAG_BLANK, true);
	}

	public boolean isRemoteControl() {
		return remoteControl;
	}

	public void setRemoteControl(boolean remoteControl) {
		this.remoteControl = remoteControl;
	}

	public boolean isManualControl() {
		return manualControl;
	}

	public void setManualControl(boolean manualControl) {
		this.manualControl = manualControl;
	}

	/**
	 * A holder counts as smart-controlled only when neither the manual nor the remote flag is set.
	 */
	public boolean isSmartControl() {
		return !isManualControl() && !isRemoteControl();
	}

	@SuppressWarnings("unchecked")
	public void initOrigCard() {
		Cards packOfCards = getGameManager().getPackOfCards();
		Collection<Card> cards = getCards();
		// Each card in a list is replaced at its own index, so the list keeps its order.
		if (cards instanceof List<?>) {
			List<Card> thisCards = (List<Card>) cards;
			for (Card card : thisCards) {
				Card origCard = packOfCards.getCard(card.getId());
				thisCards.set(thisCards.indexOf(card), origCard);
			}
		} else {
			// Any non-list collection is treated as a TreeSet: it is copied, cleared and refilled
			// so the set orders the pack instances itself; other collection types fail this cast.
			TreeSet<Card> set = (TreeSet<Card>) cards;
			ArrayList<Card> thisCards = new ArrayList<Card>(set);
			set.clear();
			for (Card card : thisCards) {
				Card origCard = packOfCards.getCard(card.getId());
				set.add(origCard);
			}
		}
	}

	public GameManager getGameManager() {
		return manager;
	}

	public int getId() {
		return id;
	}

	private void setId(int id) {
		this.id = id;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public Card getBlankCard() {
		return blankCard;
	}

	public void setBlankCard(Card blankCard) {
		this.blankCard = blankCard;
		this.blankCard.setWhose(getId());
	}

	public Card getFirstCard() {
		// An empty holder returns the blank card; otherwise the first card in the collection's
		// iteration order.
		return getCards().isEmpty() ? blankCard : getCards().iterator()
				.hasNext() ? getCards().iterator().next() : null;
	}

	public Card getLastCard() {
		return null;
	}

	public Cards getPackOfCards() {
		return manager.getPackOfCards();
	}

	public Collection<Card> getCardsAvailableForExp() {
		return getCards();
	}

	public List<Card> getCardsAvailableForImp(Card src, Card target) {
		return null;
	}

	public List<Card> getSubCards(Card card) {
		return null;
	}

	public int getCardsSize() {
		return getCards().size();
	}

	public abstract Collection<Card> getCards();

	public abstract void setCards(Collection<Card> cards);

	public void removeAllCards() {
		getCards().clear();
	}

	public void addCard(Card card) {
		getCards().add(card);
		// Both the bind id and the owner id are set to this holder's id.
		card.setBindSmartId(getId());
		card.setWhose(getId());
	}

	public void addCards(List<Card> cards) {
		for (int i = 0; i < cards.size(); i++) {
			addCard(cards.get(i));
		}
	}

	public void removeCard(Card card) {
		boolean remove = getCards().remove(card);
		// A card missing from the collection is only logged; its owner check below still runs.
		if (!remove)
			Log.e(TAG,
					"removeCard error card " + card.getImageName()
							+ "smart id=" + getId());
		// The owner is cleared to 0 only while it is still this holder, so a card already given to
		// another holder keeps that owner; the bind id is left as it was.
		if (card.getWhose() == getId()) {
			card.setWhose(0);
		}
	}

	public void removeCards(List<Card> cards) {
		for (int i = 0; i < cards.size(); i++) {
			removeCard(cards.get(i));
		}
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	protected Comparator<Card> createCardComparator() {
		return new CardComparator();
	}
}
