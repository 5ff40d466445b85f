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

	/** No ad is shown, so the view takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
