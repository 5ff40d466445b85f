/*
 * Fans a hand of cards left to right, each card with attribute 34 set and new cards added to the
 * top. The step shares the free width among the cards, capped at one card width, and the blank
 * view is placed just past the last card. A linked container can lower the step so both hands use
 * the same spacing. preDrawImp redoes the layout when the width changes or the two steps differ.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerHomeDurak extends CardContainerImp {
	public static final String TAG = "CardContainerHomeDurak";

	private int w;
	private CardContainerHomeDurak relativeContainer;

	public CardContainerHomeDurak() {
		super();
		addToTop = true;
	}

	public CardContainerHomeDurak(RelativeLayout layout) {
		super(layout);
		addToTop = true;
	}

	@Override
	protected void addCardImp(Card card) {
		card.setAttr(34, true);
		super.addCardImp(card);
	}

	@Override
	public void removeCards(List<Card> cards) {
		// Cards are removed from the end of the list backwards, and a layout pass runs here only
		// once the container is empty.
		for (int i = cards.size() - 1; i > -1; i--)
			removeCardImp(cards.get(i));
		if (getChildCount() == 0)
			relayout();
		refrechFocusable();
	}

	@Override
	public void removeCard(Card card) {
		removeCardImp(card);
		if (getChildCount() == 0)
			relayout();
		refrechFocusable();
	}

	@Override
	public void relayout() {
		int size = getChildCount();
		float contW = getLayout().getWidth();
		if (contW == 0)
			return;
		ImageView blankView = getBlankView();
		if (blankView == null)
			return;

		float viewWidth = 0;
		ViewGroup.MarginLayoutParams layoutParamsBlankView;

		layoutParamsBlankView = (ViewGroup.MarginLayoutParams) blankView
				.getLayoutParams();
		viewWidth = blankView.getDrawable().getIntrinsicWidth()
				+ blankView.getPaddingLeft() + blankView.getPaddingRight();

		// For one or more cards the divisor is simply size. Example: contW 600, viewWidth 100,
		// size 10 gives 500 / 10 = 50.
		float stepX = (contW - viewWidth)
				/ (((float) (size < 1 ? 1 : size + 1)) - 1);
		float x = 0;

		if (stepX > viewWidth)
			stepX = viewWidth;
		if (relativeContainer != null) {
			float stepRelative = relativeContainer.getStepX();
			// A positive linked step that is smaller wins, so this hand never spreads wider than
			// the linked one.
			if (stepRelative > 0 && stepRelative < stepX)
				stepX = stepRelative;
		}

		// The chosen step is stored so that preDrawImp can compare it with the linked container's
		// step.
		setStep((int) stepX, 0, 0, 0);

		for (int i = 0; i < size; i++) {
			ImageView cardView = getChildAt(i);
			ViewGroup.MarginLayoutParams layoutParams;

			layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.leftMargin = (int) x;
			x += stepX;
		}

		// After the loop x equals size * stepX, so the blank view sits in the next free slot.
		layoutParamsBlankView.leftMargin = (int) x;
	}

	public void setRelativeContainer(CardContainerHomeDurak relativeContainer) {
		this.relativeContainer = relativeContainer;
	}

	@Override
	protected void preDrawImp() {
		ViewGroup layout = getLayout();
		int w = layout.getWidth();

		if (w != this.w
				|| (relativeContainer != null && getStepX() != relativeContainer
						.getStepX())) {
			this.w = w;
			relayout();
			layout.requestLayout();
		}
	}
}
