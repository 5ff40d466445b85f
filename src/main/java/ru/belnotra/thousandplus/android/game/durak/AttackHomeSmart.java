/*
 * A durak card holder whose added cards are all marked MOVECARD and which accepts a card only when
 * chekLead allows it. getSubCards returns null, and getCardsAvailableForExp returns null after
 * clearing its set. getCardsAvailableForImp offers just the source card, only in phase 1 or on a
 * multiplayer client.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;

public class AttackHomeSmart extends DurakSmart {
	private static final long serialVersionUID = -7070914959855473206L;

	/**
	 * Every card added here is marked with where MOVECARD.
	 */
	@Override
	public void addCard(Card card) {
		super.addCard(card);
		card.setWhere(Card.MOVECARD);
	}

	@Override
	public List<Card> getSubCards(Card card) {
		return null;
	}

	@Override
	public TreeSet<Card> getCardsAvailableForExp() {
		// The inherited set is emptied even though null is returned.
		cardsAvailableForExp.clear();
		return null;
	}

	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card target) {
		// The inherited list is reused and cleared on each call, so callers should not keep the
		// result between calls.
		cardsAvailableForImp.clear();
		DurakGameManager manager = (DurakGameManager) getGameManager();
		if ((manager.getFaze() == 1 || manager.isMpClient()) && chekLead(src)) {
			cardsAvailableForImp.add(src);
		}
		return cardsAvailableForImp;
	}

	/**
	 * A card may be led when the table is empty or a card of the same type is already on it.
	 */
	protected boolean chekLead(Card cardMove) {
		boolean result = false;
		DurakGameManager manager = (DurakGameManager) getGameManager();
		DurakStatus status = manager.getReferee().getStatus();
		// A card owned by the player whose id matches getPlayerIdStruggle is refused without a
		// toast.
		if (status.getPlayerIdStruggle() != cardMove.getWhose()) {
			int sizeCard = 0;
			boolean isTypeCard = false;
			final int cardMoveType = cardMove.getType();
			// sizeCard adds up only the home holders scanned before a matching type is found. A
			// match breaks out of both loops, and isTypeCard then decides.
			Outer: for (Smart smart : manager.getSmartsMap().values()) {
				if (smart.getName() != GameManager.SMART_NAME_HOME) {
					continue;
				}
				for (Card card : smart.getCards()) {
					if (cardMoveType == card.getType()) {
						isTypeCard = true;
						break Outer;
					}
				}
				sizeCard += smart.getCardsSize();
			}
			if (sizeCard == 0 || isTypeCard) {
				result = true;
			} else {
				getGameManager().getGameListener().showToast(R.string.thousand_game_tost_wrong_move);
			}
		}
		return result;
	}

	/**
	 * Reports every pair of cards as equal.
	 */
	public static final class BlankCardComparator implements Comparator<Card> {

		@Override
		public int compare(Card card1, Card card2) {
			return 0;
		}

	}

}
