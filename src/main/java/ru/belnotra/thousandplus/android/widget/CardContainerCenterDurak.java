/*
 * Centre column whose gap between cards is capped at two-thirds of a card height.
 */
package ru.belnotra.thousandplus.android.widget;

import android.widget.RelativeLayout;

public class CardContainerCenterDurak extends CardContainerCenter {

	public CardContainerCenterDurak(RelativeLayout layout) {
		super(layout);
	}

	@Override
	protected float getHeighDiv() {
		return 1.5f;
	}

}
