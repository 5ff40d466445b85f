package ru.belnotra.cardsdk.client.ui;

import android.view.ViewGroup;

/**
 * An advertising banner on a game screen.
 */
public interface Ad {

	ViewGroup getAdCont();

	int getOrientation();

	void initAdView(int orientation);

}
