/*
 * Turns a tap on a card view into a move. The view's tag holds the Card, the controller reports
 * which cards can move and where, and a move is made only when a target is named.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.View;

import java.util.List;

import ru.belnotra.cardsdk.android.widget.CardClickListener;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.game.Card;

public class NineCardClickListener extends CardClickListener {
  private GameScreenController gameScreenController;
    
  public NineCardClickListener(GameScreenController gameScreenController) {
    super(gameScreenController);
    this.gameScreenController = gameScreenController;
  }

  @Override
  public void onClickImp(View v) {
    Card selCard = (Card)v.getTag();

    if (selCard != null) {
      // The new Card acts as an out-parameter: its whose is read back after the call. If whose is
      // still 0, no target was found.
      Card targetCard = new Card();
      targetCard.setWhose(0);

      List<Card> cardsForMove = gameScreenController.getCardsAvailableForMove(selCard, targetCard);

      int targetSmart = targetCard.getWhose();

      if ((cardsForMove != null) && (cardsForMove.size() != 0) && (targetSmart != 0)) {
        int srcSmart = selCard.getWhose();

        gameScreenController.move(srcSmart, targetSmart, cardsForMove, false);
      }
    }
  }
}
