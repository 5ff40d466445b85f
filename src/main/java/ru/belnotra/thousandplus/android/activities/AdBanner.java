/*
 * Places an ad banner into one of two containers in the game screen's main view, picked by screen
 * orientation. The constructor reads the ads flag from the controller's customization and stores
 * the container ids and the screen's view and activity. initAdView hides and empties both
 * containers and records the orientation and the chosen container, which getAdCont and
 * getOrientation expose. When ads are supported, it also builds a new AdView sized to the screen's
 * shortest side and loads a request into it. onDestroy releases the current AdView.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.thousandplus.android.App;

public class AdBanner implements Ad {
	private final static String TAG_LOG = "AdBanner";
	private String adUnitId;
	private int portraitAdsContId;
	private int landscapeAdsContId;
	private AdView adView;
	private boolean supportAd;
	private Activity mainActivity;
	private View mainView;
	private ViewGroup adCont;
	private int orientation;
	
	public AdBanner(Controller controller, GameScreen gameScreen, String adUnitId, int portraitAdsContId, int landscapeAdsContId) {
		supportAd = controller.getCustomization().isSupportAds();
		this.adUnitId = adUnitId;
		this.portraitAdsContId= portraitAdsContId;
		this.landscapeAdsContId= landscapeAdsContId;
		this.mainView = gameScreen.getMainView();
		this.mainActivity = (Activity) gameScreen.getScreen();
	}
	
	String getAdUnitId() {
		return adUnitId;
	}
	
	View getMainView() {
		return mainView;
	}
	
	Activity getMainActivity() {
		return mainActivity;
	}
	
	boolean isSupportAd() {
		return supportAd;
	}
	
	int getPortraitAdsContId() {
		return portraitAdsContId;
	}
	
	int getLandscapeAdsContId() {
		return landscapeAdsContId;
	}
	
	@Override
	public ViewGroup getAdCont() {
		return adCont;
	}
	
	@Override
	public int getOrientation() {
		return orientation;
	}
	
	@Override
	public void initAdView(int orientation) {
		try {
			this.orientation = orientation;
					
			// Both containers are hidden and emptied on every call, so only the container chosen
			// below ends up visible.
			ViewGroup portraitAdsCont = (ViewGroup) mainView.findViewById(portraitAdsContId);
			ViewGroup landscapeAdsCont = (ViewGroup) mainView.findViewById(landscapeAdsContId);
			
			portraitAdsCont.setVisibility(View.GONE);
			landscapeAdsCont.setVisibility(View.GONE);
			
			portraitAdsCont.removeAllViews();
			landscapeAdsCont.removeAllViews();
			
			// Any value other than SCREEN_ORIENTATION_PORTRAIT, including landscape or sensor
			// values, selects the landscape container.
			ViewGroup adCont = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? portraitAdsCont : landscapeAdsCont;
			
			this.adCont = adCont;
			if(supportAd) {
				// The former view was already detached from its container above, and destroying it
				// here means a repeated call doesn't leave it alive.
				if(adView != null) {
					adView.destroy();
				}
				AdSize adSize = null;

				DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
				// Using the shorter side makes the choice the same in either orientation. For
				// example, at density 2 with a 720-pixel short side, 720 is less than 468×2, so
				// BANNER is used.
				int screenSW = Math.min(dm.widthPixels, dm.heightPixels);

				Log.v(TAG_LOG, "screenSW=" + screenSW);

				// pick the widest banner that fits the smallest screen side
				if(screenSW < AdSize.IAB_BANNER.getWidth() * dm.density) { 
					adSize = AdSize.BANNER;
				} else {
					if(screenSW < AdSize.IAB_LEADERBOARD.getWidth() * dm.density) {
						adSize = AdSize.IAB_BANNER;
					} else {
						adSize = AdSize.IAB_LEADERBOARD;
					}
				}

				adView = new AdView(mainActivity, adSize, adUnitId);
				
				AdRequest adRequest = new AdRequest();
				
				// Only debug builds register these devices and the emulator as test devices for
				// the request.
				if(App.i().DEBUG) {
					adRequest.addTestDevice("D8AAAAFC6DD6ED61796E0242D5F82116");
					adRequest.addTestDevice("8E1509BB0B89BF751D924971BEC3A9B2");
					adRequest.addTestDevice("A7BF534B8164AB454D6BE0CCAC998D92");
					
					adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
				}

				adView.loadAd(adRequest);

				adCont.addView(adView);

				((LinearLayout.LayoutParams)adView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

				adCont.setVisibility(View.VISIBLE);
			} else {
				if(App.i().DEBUG)
					Log.d(TAG_LOG, "initAdView not support ad");
				adCont.removeAllViews();
				adCont.setVisibility(View.VISIBLE);
			}
		} catch(Throwable e) {
			Log.e(TAG_LOG, "initAdView error", e);
		}
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}
	
	/**
	 * The field is cleared after a successful destroy, so a second call does nothing. If destroy
	 * throws, the field keeps its view.
	 */
	public void onDestroy() {
		if(adView != null) {
			try {
				adView.destroy();
				adView = null;
			} catch(Throwable e) {
				Log.e(TAG_LOG, "AddView destroy error", e);
			}
		}
	}
}
