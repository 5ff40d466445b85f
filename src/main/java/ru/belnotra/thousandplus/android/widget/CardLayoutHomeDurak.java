/*
 * RelativeLayout that draws child 0 last, so the first child appears above all the others.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CardLayoutHomeDurak extends RelativeLayout {
	public CardLayoutHomeDurak(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public CardLayoutHomeDurak(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public CardLayoutHomeDurak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Draw slot i shows child i + 1, and the final slot shows child 0. With three children the
		// drawing order is 1, 2, 0.
		return childCount - 1 > i ? i + 1 : 0;
	}

}
