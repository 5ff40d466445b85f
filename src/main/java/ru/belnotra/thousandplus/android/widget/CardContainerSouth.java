/*
 * Spreads the player's own cards, visible and with attribute 34 set, across the full width
 * starting from the left edge. Only when that spread would leave gaps wider than a card is the
 * step capped at one card width and the row centred. The layout is redone whenever the width
 * changes.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerSouth extends CardContainerImp {
	public static final String TAG = "CardContanerSouth";

	private int w;

	public CardContainerSouth() {
		super();
	}

	public CardContainerSouth(RelativeLayout layout) {
		super(layout);
	}

	@Override
	protected void addCardImp(Card card) {
		card.setAttr(34, true);
		card.setAttr(Card.FLAG_VIS, true);
		super.addCardImp(card);
	}

	@Override
	public void relayout() {
		int size = getChildCount();
		float contW = getLayout().getWidth();
		if (contW == 0 || size == 0)
			return;

		float viewWidth = 0;
		ImageView blankView = getBlankView();

		if (blankView != null)
			viewWidth = blankView.getDrawable().getIntrinsicWidth()
					+ blankView.getPaddingLeft() + blankView.getPaddingRight();

		float stepX = (contW - viewWidth) / ((float) (size - 1));
		float x = 0;

		// Example: contW 1000, viewWidth 100. Four cards give 900 / 3 = 300, so the step becomes
		// 100 and x = 300. Ten cards give exactly 100 and start at 0. One card divides by zero to
		// infinity and is centred when contW exceeds viewWidth.
		if (stepX > viewWidth) {
			stepX = viewWidth;
			x = (contW - (viewWidth + (stepX * (size - 1)))) / 2;
		}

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
