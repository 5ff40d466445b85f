/*
 * Stand-in for the banner view of the legacy AdMob SDK (com.google.ads), which no registry serves.
 * It lets AdBanner run: an empty view that loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * As high as a banner (50 dp); a plain view would take all the height its container offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
