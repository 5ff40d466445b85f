/*
 * Places a side player's cards in a vertical column centred in the container height, each card
 * with attribute 34 cleared. The gap between cards is at most the density-scaled stepY, and never
 * more than one card height.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerEastWest extends CardContainerImp {
	public static final String TAG = "CardContainerEastWest";

	public CardContainerEastWest() {
		super();
	}

	public CardContainerEastWest(RelativeLayout layout) {
		super(layout);
	}

	@Override
	protected void addCardImp(Card card) {
		card.setAttr(34, false);
		super.addCardImp(card);
	}

	@Override
	public void relayout() {
		int size = getChildCount();
		float contH = getLayout().getHeight();
		if (contH == 0 || size == 0)
			return;

		float stepYDP = Math.round(getStepY() * density);
		ImageView blankView = getBlankView();

		float viewHeight = 0;
		viewHeight = blankView.getDrawable().getIntrinsicHeight()
				+ blankView.getPaddingTop() + blankView.getPaddingBottom();

		// Example: contH 500, viewHeight 120, size 5, stepYDP 30 gives min(380 / 4, 30) = 30. Then
		// y = (500 - (120 + 120)) / 2 = 130.
		float stepY = Math.min((contH - viewHeight) / (size - 1), stepYDP);
		if (stepY > viewHeight)
			stepY = viewHeight;

		float y = (contH - (viewHeight + (stepY * (size - 1)))) / 2;

		for (int i = 0; i < size; i++) {
			ImageView cardView = getChildAt(i);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.topMargin = (int) y;
			y += stepY;
		}
	}
}
