/*
 * Score page of the Thousand pager: it inflates the score layout, places an ad banner in it and
 * registers itself with the Thousand screen controller as the score fragment. It implements the
 * same screen interface as the game table, but only getMainView, getAd and getScreen return
 * something real; the rest return null or 0, or do nothing. The screen controller is looked up by
 * game id and never created here. The banner follows the fragment's resume, pause, destroy and
 * configuration changes.
 */
package ru.belnotra.thousandplus.android.activities.thousand;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AdBanner;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;
import ru.belnotra.thousandplus.client.ui.ThousandGameScreen;

public class ThousandScoreFragment extends Fragment implements
		ThousandGameScreen {
	
	private static final String TAG = "ThousandScoreFragment";
	
	private ThousandGameScreenController gameScreenController;

    private Controller controller;

    private Activity mainActivity;

    private AdBanner adBanner;
    
    private ViewGroup mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        controller = AndroidController.getInstance();
        // May still be null if the pager has not registered a controller yet, so the lookup is
        // repeated in onCreateView and onActivityCreated.
        gameScreenController = (ThousandGameScreenController)
                                        controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

        if (gameScreenController == null)
        {
            controller = AndroidController.getInstance();
            gameScreenController = (ThousandGameScreenController)
                    controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
        }

        // onActivityCreated follows onCreateView, so the score view and banner exist when the
        // controller is given this fragment and asked to set up views and start.
        gameScreenController.setScoreFragment(this);

        gameScreenController.initViews(false);
        gameScreenController.onStartActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        // Kept for resources in onCreateView, which runs after onAttach, and returned by
        // getScreen.
        mainActivity = activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(TAG, "onCreateView");

        // onCreateView runs before onActivityCreated, so this is the first retry of the lookup,
        // and the background setup below needs the controller.
        if (gameScreenController == null)
        {
            controller = AndroidController.getInstance();
            gameScreenController = (ThousandGameScreenController)
                                controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
        }

		View view = inflater.inflate(R.layout.thousand_score_screen, container, false);
		// The main view is the inner score container rather than the inflated root; the pager
		// paints its background through getMainView.
		mainView = (ViewGroup) view.findViewById(R.id.viewScoreScreen);

        String adunitid = mainActivity.getResources().getString(R.string.adunitid_thousand_score);

        // onResume, onPause, onDestroy and onConfigurationChanged all use this banner, so they
        // rely on onCreateView having run. A view built again replaces the banner, and the old one
        // is destroyed.
        if (adBanner != null)
            adBanner.onDestroy();
        adBanner = new AdBanner(controller, this, adunitid, R.id.upAdsCont, R.id.upAdsCont);

        // Called directly so the banner is laid out for the current orientation and the controller
        // adjusts at once; the system calls it only on later changes.
        onConfigurationChanged(getResources().getConfiguration());

        AppearenceScreen.setBgGame(mainActivity, gameScreenController);

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        adBanner.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adBanner.onPause();
    }

    @Override
    public void onDestroy() {
        adBanner.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A failure in the banner or the controller is logged and swallowed, and super is still
        // called.
        try {
            adBanner.initAdView(newConfig.orientation);
            gameScreenController.onConfigurationChanged();
        } catch (Throwable e) {
            Log.e(TAG, "onConfigurationChanged error");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Table-related members of the screen interface have no meaning on the score page; they return
     * null or do nothing.
     */
    @Override
	public Map<Integer, CardContainer> getCardContainers() {
		return null;
	}

	@Override
	public ViewGroup getMainView() {
		return mainView;
	}

	@Override
	public Ad getAd() {
		return adBanner;
	}

	@Override
	public ViewPager getPager() {
		return null;
	}

	@Override
	public void setBackground(Drawable drawable) {
		
	}
	

	@Override
	public Collection<Ad> getAds() {
		return null;
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener() {
		return null;
	}

	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> cards,
			Runnable drawCompletedAction) {
		
	}

	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
		
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		
	}
	
	@Override
	public void onCustomDialog(boolean show) {
		
	}

	@Override
	public Object getScreen() {
		// Returns the hosting activity, not the fragment.
		return mainActivity;
	}

	@Override
	public void lockScreen(boolean lock) {
		
	}

    @Override
    public int getScreenId() {
        // Returns 0, unlike the pager's own screen id.
        return 0;
    }

    @Override
    public void finish() {

    }

}
