/*
 * Centres a horizontal row of cards across the container, each with attribute 34 cleared. The gap
 * between cards is at most the density-scaled stepX and at most one card width. The layout is
 * redone whenever the width changes.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerNord extends CardContainerImp {
	public static final String TAG = "CardContainerNord";

	private int w;

	public CardContainerNord() {
		super();
	}

	public CardContainerNord(RelativeLayout layout) {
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
		float contW = getLayout().getWidth();
		if (contW == 0 || size == 0)
			return;

		float stepXDP = Math.round(getStepX() * density);
		ImageView blankView = getBlankView();

		float viewWidth = 0;

		if (blankView != null)
			viewWidth = blankView.getDrawable().getIntrinsicWidth()
					+ blankView.getPaddingLeft() + blankView.getPaddingRight();

		// Example: contW 800, viewWidth 100, size 4, stepXDP 40 gives min(700 / 3, 40) = 40. Then
		// x = (800 - (100 + 120)) / 2 = 290.
		float stepX = Math.min((contW - viewWidth) / (size - 1), stepXDP);
		if (stepX > viewWidth)
			stepX = viewWidth;

		float x = (contW - (viewWidth + (stepX * (size - 1)))) / 2;

		for (int i = 0; i < size; i++) {
			ImageView cardView = getChildAt(i);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.leftMargin = (int) x;
			x += stepX;
		}
	}

	@Override
	protected void preDrawImp() {
		ViewGroup layout = getLayout();
		int w = layout.getWidth();
		if (w != this.w) {
			this.w = w;
			relayout();
			layout.requestLayout();
		}
	}
}
