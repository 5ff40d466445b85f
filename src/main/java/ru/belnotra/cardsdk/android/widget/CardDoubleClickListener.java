/*
 * Handles a double click on a card view. It asks the game controller which cards can move from
 * that card and to which owner, then starts that move. setLockTouch makes it ignore clicks.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Card;

/**
 * Обработчик двойного клика по карте: переносит доступные для хода карты.
 */
public final class CardDoubleClickListener implements LockedOnAction
{
	private GameScreenController gameScreenController;
	private boolean lockTouch = false;
	private ViewGroup mainView;
	
	public CardDoubleClickListener(GameScreen gameScreen, GameScreenController gameScreenController)
	{
		super();
		this.gameScreenController = gameScreenController;
		this.mainView = gameScreen.getMainView();
	}
	
	
	@Override
	public void setLockTouch(boolean lockTouch)
	{
		this.lockTouch = lockTouch;
	}


	public void onDoubleClick(View v)
	{
		if (lockTouch)
			return;
		
		Card srcCard = (Card) v.getTag();

		if ( srcCard == null  ) return;
		
		// Used as a holder for the result: its owner, set to 0 here, is read back after the call,
		// and 0 cancels the move.
		Card targetCard = new Card();
		targetCard.setWhose(0);
		List<Card> cardsForMove = gameScreenController.getCardsAvailableForMove(srcCard, targetCard);
		
		int targetSmart = targetCard.getWhose();
		
		// The move needs a non-empty list and a target owner other than 0.
		if (cardsForMove == null || cardsForMove.size() == 0 || targetSmart == 0) return;
		
		mainView.requestLayout();
		
		int srcSmart = srcCard.getWhose();

		gameScreenController.move(srcSmart, targetSmart, cardsForMove, false);	
	}
	
}
