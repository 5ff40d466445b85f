/*
 * Shows a draw pile. The first card is drawn face up with its face image turned 90 degrees, and
 * the cards after it are stacked in small offsets. The blank view's padding is copied onto the
 * container. Focus refreshing is switched off.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.game.Card;

public class CardContainerDeckDurak extends CardContainerImp {
	public static final String TAG = "CardContainerDeckDurak";

	public CardContainerDeckDurak(RelativeLayout layout) {
		super(layout);
	}

	public CardContainerDeckDurak() {
		super();
	}

	@Override
	public void setBlankView(ImageView blankView, String imageName,
			String imageNameDef) {
		this.blankView = blankView;
		setBlankImageNameDef(imageNameDef);
		setBlankDrawable(imageName);
		setPadding(blankView.getPaddingLeft(), blankView.getPaddingTop(),
				blankView.getPaddingRight(), blankView.getPaddingBottom());
	}

	@Override
	protected void addCardImp(Card card) {
		// Attribute 34 is cleared for every added card; only the one that leaves exactly one child
		// gets it set again below.
		card.setAttr(34, false);
		super.addCardImp(card);
		if (getChildCount() == 1) {
			card.setAttr(34, true);
			ImageView imageView = getChildAt(0);
			Context context = getLayout().getContext();
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					card.getImgFaceResId());
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
			// The unrotated height is the width after the 90-degree turn, so both minimums are
			// that width plus the vertical padding.
			int minWH = getPaddingBottom() + h + getPaddingTop();
			imageView.setMinimumWidth(minWH);
			imageView.setMinimumHeight(minWH);
			imageView.setImageBitmap(bmp);
		}
	}

	@Override
	public void relayout() {
		int x = 0;
		int size = getChildCount();

		// Both steps are scaled by density before being used as pixel margins.
		int stepX = Math.round(getStepX() * density);
		int stepAltX = Math.round(getStepAltX() * density);

		for (int i = 0; i < size; i++) {
			ImageView cardView = getChildAt(i);
			ViewGroup.MarginLayoutParams layoutParams;

			layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();

			// The first child sits alone at stepAltX; x then resets so the rest stack from 0.
			if (i == 0) {
				x += stepAltX;
				layoutParams.leftMargin = x;
				x = 0;
			} else {
				layoutParams.leftMargin = x;
				// Integer division raises the offset once every ten cards. With stepX 4, children
				// 1 to 9 sit at 0, children 10 to 19 sit at 4, and from child 20 they sit at 8.
				int dis = ((i + 1) / 10) * stepX;
				if (x < dis)
					x = dis;
			}
		}
	}

	@Override
	protected void refrechFocusable() {
	}
}
