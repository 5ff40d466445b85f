/*
 * Holds a single played card per trick slot in the thousand game. Cards added are tagged MOVECARD
 * and bound to this smart's id. Nothing is ever offered for export. A drop is accepted only while
 * the pile is empty, and the rule depends on the manager's faze. In faze 1 the card must come from
 * a smart in another column. In faze 3 it must come from the same column and pass chekLead's suit
 * check. Any other faze yields an empty list.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;

public class HomeSmart extends ThousandSmart {
	
	public static final String TAG = "HomeSmart"; // Logs
	
	private static final long serialVersionUID = -7070914959855473206L;

    /**
     * Every card placed here is marked with where MOVECARD and bound to this smart's id.
     */
    @Override
    public void addCard(Card card) {
        getCards().add(card);
        card.setWhere(Card.MOVECARD);
        card.setBindSmartId(getId());
    }

    public List<Card> getSubCards(Card card) {
		return null;
	}
	
	/**
	 * Returns null after clearing the shared export list, so no card is offered for export.
	 */
	public TreeSet<Card> getCardsAvailableForExp() {
		cardsAvailableForExp.clear();
		return null;
	}
	
	@Override
    public List<Card> getCardsAvailableForImp(Card src, Card target) {
		// Cleared first so that a refused drop returns an empty list instead of the previous
		// call's result.
		cardsAvailableForImp.clear();
		ThousandGameManager thousandGameManager = (ThousandGameManager) getGameManager();
		Smart srcSmart = thousandGameManager.getSmartsMap().get(src.getWhose());
		if (thousandGameManager.getFaze() == 1) {
			if (getCardsSize() == 0 && srcSmart.getColumn() != getColumn()) {
				cardsAvailableForImp.add(src);
			}
		} else if (thousandGameManager.getFaze() == 3) {
			if (getCardsSize() == 0 && srcSmart.getColumn() == getColumn()) {
				if (chekLead(src)) {
					cardsAvailableForImp.add(src);
				}
			}
		}
		return cardsAvailableForImp;
	}

	/**
	 * Checks that a card follows suit against the card c that packOfCards returns for the player
	 * who began the drawing. If that player is playing, or c is null, any card passes. If
	 * getVolCards reports a positive count of c's suit for this player, the card must be of c's
	 * suit. If it does not, but reports a positive trump count, the card must be trump. Each
	 * refusal shows the wrong-move toast and returns false.
	 */
	private boolean chekLead(Card card) {
		ThousandGameManager thousandGameManager = (ThousandGameManager) getGameManager();
		ThousandStatus thousandStatus = thousandGameManager.getReferee().getStatus();
		Cards packOfCards = thousandGameManager.getPackOfCards();
		PlayerSmart playerSmart = (PlayerSmart) thousandGameManager.getSmartsMap().get(card.getWhose());
		int playerId = playerSmart.getId();
		if (thousandStatus.playerIdBeginDrawing != playerId) {
			Card c = packOfCards
					.getCard(0, 0, 2, thousandStatus.playerIdBeginDrawing);
			if (c != null) {
				// if my has cards of suit of card of beginner of drawing
				if (packOfCards.getVolCards(0, c.getSuit(), 1, playerId) > 0) {
					if (card.getSuit() != c.getSuit()) {
						getGameManager().getGameListener().showToast(R.string.thousand_game_tost_wrong_move);
						return false;
					}
				} else {
					if (packOfCards.getVolCards(0, thousandStatus.suitTrump, 1, playerId) > 0) {
						if (card.getSuit() != thousandStatus.suitTrump) {
							// The trump rule applies only when suitTrump is between 1 and 4; any
							// other value lets a non-trump card through.
							if (thousandStatus.suitTrump > 0 && thousandStatus.suitTrump <= 4) {
								getGameManager().getGameListener().showToast(R.string.thousand_game_tost_wrong_move);
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

    /**
     * compare always returns 0, so a TreeSet ordered by it treats every card as a duplicate and
     * keeps only one.
     */
    public final static class BlankCardComparator implements Comparator<Card> {
        @Override
        public int compare(Card card1, Card card2) {
            return 0;
        }
    }

}
