/*
 * Stacks the children of a RelativeLayout into a vertical column centred in the layout's height,
 * by setting each child's top margin. A pre-draw listener, added in the constructor, calls
 * relayout whenever the layout's height changes. Card height comes from the blank view, so
 * relayout does nothing until setBlankView is called. Subclasses shrink the largest gap between
 * cards by overriding getHeighDiv.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CardContainerCenter {
	public static final String TAG = "CardContainerCenter";
	protected static final int STEP_DEFAULT_Y = 60;

	private RelativeLayout layout;
	protected float density;
	private OnPreDraw onPreDraw = new OnPreDraw();
	private ViewTreeObserver observer;
	private ImageView blankView;
	private int h;

	private final class OnPreDraw implements ViewTreeObserver.OnPreDrawListener {
		@Override
		public boolean onPreDraw() {
			preDrawImp();
			// Returning true lets the pending draw go ahead.
			return true;
		}
	}

	public CardContainerCenter(RelativeLayout layout) {
		super();
		this.layout = layout;
		Context context = layout.getContext();
		density = context.getResources().getDisplayMetrics().density;

		// The field is still null in the constructor, so the layout's observer is always fetched
		// here.
		if (observer == null || !observer.isAlive())
			observer = layout.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnPreDrawListener(onPreDraw);
		}
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void setBlankView(ImageView view) {
		blankView = view;
	}

	public void relayout() {
		int size = layout.getChildCount();
		float contH = layout.getHeight();
		if (contH == 0 || size == 0)
			return;
		if (blankView == null)
			return;

		float viewHeight = 0;
		viewHeight = blankView.getDrawable().getIntrinsicHeight()
				+ blankView.getPaddingTop() + blankView.getPaddingBottom();

		// Example: contH 300, viewHeight 100, size 3 gives min(200 / 2, 100) = 100 and y = (300 -
		// 300) / 2 = 0. With one child the float division gives infinity, the step becomes
		// viewHeight, and the card is centred.
		float stepY = Math.min((contH - viewHeight) / (size - 1), viewHeight);
		float viewHeightDiv = viewHeight / getHeighDiv();
		if (stepY > viewHeightDiv)
			stepY = viewHeightDiv;
		float y = (contH - (viewHeight + (stepY * (size - 1)))) / 2;

		for (int i = 0; i < size; i++) {
			View cardView = layout.getChildAt(i);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView
					.getLayoutParams();
			layoutParams.topMargin = (int) y;
			y += stepY;
		}
	}

	protected float getHeighDiv() {
		return 1;
	}

	protected void preDrawImp() {
		int h = layout.getHeight();
		// Work is done only when the height changes; requestLayout then applies the new margins.
		if (h != this.h) {
			this.h = h;
			relayout();
			layout.requestLayout();
		}
	}
}
