/*
 * Trick pile. Each card added is made invisible and face down before the home container's normal
 * add runs.
 */
package ru.belnotra.thousandplus.android.widget;

import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerHome;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerTrick extends CardContainerHome {

	public CardContainerTrick() {
		super();
	}

	public CardContainerTrick(RelativeLayout layout) {
		super(layout);
	}

	@Override
	protected void addCardImp(Card card) {
		card.setAttr(Card.FLAG_VIS, false);
		card.setAttr(Card.FLAG_FACE, false);
		super.addCardImp(card);
	}
}
