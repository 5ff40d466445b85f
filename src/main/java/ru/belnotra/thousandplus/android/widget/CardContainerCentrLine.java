/*
 * Lays out one horizontal row split at a centre point placed three-sevenths of the way across the
 * padded width. Cards whose type is below TEN fan out leftwards from the blank view's slot; cards
 * of TEN and above fan out rightwards from the centre. The layout is redone whenever the width
 * changes.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerCentrLine extends CardContainerImp {
	public static final String TAG = "CardContainerCentrLine";

	private int w;

	public CardContainerCentrLine() {
		super();
	}

	public CardContainerCentrLine(RelativeLayout layout) {
		super(layout);
	}

	@Override
	protected void addCardImp(Card card) {
		// Each card added here gets attribute 34 set to true.
		card.setAttr(34, true);
		super.addCardImp(card);
	}

	@Override
	public void relayout() {
		ViewGroup layout = getLayout();
		float contW = layout.getWidth();
		if (contW == 0)
			return;
		contW -= getPaddingLeft() + getPaddingRight();
		int size = getChildCount();
		ImageView blankView = getBlankView();
		float viewWidth = blankView.getDrawable().getIntrinsicWidth();
		// Example: contW 800, viewWidth 100 gives xCenter = 100 + 600 / 7 * 3 ≈ 357, so the blank
		// view's margin becomes 257.
		float xCenter = viewWidth + (contW - (2 * viewWidth)) / 7 * 3;
		float x;
		float stepXDP;
		ViewGroup.MarginLayoutParams layoutParams;

		layoutParams = (ViewGroup.MarginLayoutParams) blankView
				.getLayoutParams();
		x = xCenter - viewWidth;
		layoutParams.leftMargin = (int) x;

		// The left group may use at most a third of the space left of the centre, and never more
		// than one card width per step.
		stepXDP = Math.min((xCenter - viewWidth) / 3, viewWidth);

		// Goes from the last child backwards, so the last low card takes the slot closest to the
		// centre and earlier ones step left.
		for (int i = size - 1; i > -1; i--) {
			ImageView cardView = getChildAt(i);
			Card card = (Card) cardView.getTag();
			if (card == null || card.getType() >= Card.TYPE_TEN)
				continue;
			layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.leftMargin = (int) x;
			x -= stepXDP;
		}

		x = xCenter;
		// The right group shares the space right of the centre in four steps, each at most one
		// card width.
		stepXDP = Math.min((contW - x - viewWidth) / 4, viewWidth);

		for (int i = 0; i < size; i++) {
			ImageView cardView = getChildAt(i);
			Card card = (Card) cardView.getTag();
			if (card == null || card.getType() <= Card.TYPE_NINE)
				continue;
			layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.leftMargin = (int) x;
			x += stepXDP;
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
