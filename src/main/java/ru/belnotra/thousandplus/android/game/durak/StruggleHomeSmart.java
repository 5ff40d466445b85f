/*
 * Checks whether the defending player's card beats the last attacking card: against a trump only a
 * higher trump wins, and against any other suit a trump or a higher card of that suit wins.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.thousandplus.android.R;

public class StruggleHomeSmart extends AttackHomeSmart {
		
	private static final long serialVersionUID = 3364117461023506366L;

	@Override
	protected boolean chekLead(Card cardMove) {
		boolean result = false;
		
		DurakGameManager gameManager = (DurakGameManager)getGameManager();
		Referee referee = gameManager.getReferee();
		DurakStatus status = referee.getStatus();
		
		if (status.getPlayerIdStruggle() == cardMove.getWhose()) {
			
			Card attackCard = getAttackHomeSmart().getLastCard();
			// With no attack card to beat, the move is refused without a message.
			if (attackCard == null) {
				return false;
			}
			
			if (attackCard.getSuit() == status.suitTrump) {
				if (cardMove.getSuit() == attackCard.getSuit() && cardMove.getWeight() > attackCard.getWeight()) {
					return true;
				}
			} else {
				if (cardMove.getSuit() == status.suitTrump) {
					return true;
				}
				if (cardMove.getSuit() == attackCard.getSuit() && cardMove.getWeight() > attackCard.getWeight()) {
					return true;
				}
			}
			// Reached only for a defender's losing card; moves by other players return false
			// silently.
			getGameManager().getGameListener().showToast(R.string.thousand_game_tost_wrong_move);
		}
		
		return result;
	}

}
