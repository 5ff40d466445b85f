/*
 * Handles taps on card views as select-then-target: a first tap selects a card, and a later tap on
 * another card asks the controller which cards can move. If any can, it moves them from the
 * selected card's owner to the tapped card's owner.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.View;

import java.util.List;

import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.game.Card;

public class CardClickListener extends LockedOnClickListener
{
	private GameScreenController gameScreenController;

	public CardClickListener(GameScreenController gameScreenController)
	{
		this.gameScreenController = gameScreenController;
	}
	@Override
	public void onClickImp(View v)
	{
		Card selCard = (Card)v.getTag();
		Card lastSelectCard = gameScreenController.getLastSelectCard();
		// Only a card shown as selected starts a move; one left unmarked by a drag or a move does not.
		if (lastSelectCard != null && !lastSelectCard.isAttr(Card.FLAG_SEL)) lastSelectCard = null;
		if (selCard == null || selCard.equals(lastSelectCard)) return;
		if (lastSelectCard == null) gameScreenController.setSelectCard(v, true);
		else
		{
			List<Card> cardsForMove = gameScreenController.getCardsAvailableForMove(lastSelectCard, selCard);
			// If nothing can move there, the tapped card becomes the selection instead.
			if (cardsForMove == null || cardsForMove.size() == 0)
			{
				gameScreenController.setSelectCard(v, true);
			}
			else 
			{
				// Source and target are the owners given by getWhose; after the move the old
				// selection's view is deselected.
				int srcSmart = lastSelectCard.getWhose();
				int targetSmart = selCard.getWhose();
				gameScreenController.move(srcSmart, targetSmart, cardsForMove, false);
				gameScreenController.setSelectCard((View)lastSelectCard.getTag(), false);
			}
		}
	}
}
