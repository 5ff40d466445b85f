/*
 * Hosts the Durak game in a one-page ViewPager and acts as its DurakGameScreen, passing most
 * screen calls on to the DurakGameFragment the pager attaches. onCreate reuses the
 * DurakGameScreenController cached in the AndroidController singleton, or creates and caches one,
 * then binds this activity to it and to the display manager before building the pager. Lifecycle
 * events, dialogs, the menu key and activity results are forwarded to that controller.
 * gameFragment is set only in onAttachFragment, so the delegating screen methods need the fragment
 * attached first; getAd alone tolerates its absence.
 */
package ru.belnotra.thousandplus.android.activities.durak;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import java.util.Collection;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.DurakGameScreenController;
import ru.belnotra.thousandplus.client.ui.DurakGameScreen;

public class DurakGamePager extends FragmentActivity implements DurakGameScreen {

	private static final String TAG = "DurakGamePager";

	private MyAdapter mAdapter;

	private ViewPager mPager;
	/**
	 * Null until onAttachFragment runs; the delegating methods below use it without a check,
	 * except getAd.
	 */
	private DurakGameScreen gameFragment;

	/**
	 * The pager holds exactly one page, and ITEM_GAME is its index.
	 */
	static final int NUM_ITEMS = 1;
	static final int ITEM_GAME = 0;

	private Controller controller;
	private DurakGameScreenController gameScreenController;
	private AndroidDisplayManager dm;
	private GameConfig gameConfig;

	public DurakGamePager() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.i().setupDisplay(getWindowManager().getDefaultDisplay());

		controller = AndroidController.getInstance();
		// The controller outlives this activity: it is looked up by game id and created only when
		// none is cached, then stored so the next onCreate finds the same instance.
		gameScreenController = (DurakGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_DURAK);
		if (gameScreenController == null) {
			gameScreenController = new DurakGameScreenController(controller, this);
			controller.putGameScreenController(AndroidController.GAME_ID_DURAK, gameScreenController);
		}
		controller.release(3);
		// Runs whether or not the controller was just created, so a reused controller is pointed
		// at this instance.
		gameScreenController.setGameScreen(this);

		dm = (AndroidDisplayManager) controller.getDisplayManager();
		dm.setCurrentScreen(this);

		// Read once here; onResume uses it to apply the configured orientation.
		gameConfig = gameScreenController.getGameConfig();

		// Window features must be requested before setContentView, so this has to precede the next
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_pager);

		mAdapter = new MyAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// Called last, once the pager and its adapter are in place.
		gameScreenController.onCreateActivity();
	}

	/**
	 * Supplies the single game page; FragmentPagerAdapter calls getItem only when no fragment for
	 * that position is already held by the FragmentManager.
	 */
	public final class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			Log.v(TAG, "getItem");

			Fragment result;

			switch (position) {
			case ITEM_GAME:
				result = new DurakGameFragment();
				break;
			default:
				// Any other position also gets a game fragment, so getItem never returns null.
				result = new DurakGameFragment();
			}

			return result;
		}
	}
	
	/**
	 * Also runs when the FragmentManager restores the fragment after recreation, which refreshes
	 * gameFragment to the live instance.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		Log.v(TAG, "onAttachFragment");
		if (fragment instanceof DurakGameFragment) {
			gameFragment = (DurakGameScreen) fragment;
		}
		super.onAttachFragment(fragment);
	}

	/**
	 * Keeps the dialog id so that, on dismiss, the managed dialog is removed and the next
	 * showDialog builds a fresh one via onCreateDialog; the display manager is then told. Any
	 * error is logged and swallowed.
	 */
	private final class DismissDialogListener implements DialogInterface.OnDismissListener {
		int id;

		public DismissDialogListener(int id) {
			this.id = id;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.v(TAG, "onDismiss dialog");
			try {
				removeDialog(id);
				dm.onDismissDialog(id);
			} catch (Throwable e) {
				Log.e(TAG, "onDismiss dialog error. id=" + id);
			}
		}

	}

	/**
	 * The display manager builds the dialog; the game controller may then adjust it, and a dismiss
	 * listener is attached. If dm is null or returns nothing, the default Activity behaviour is
	 * used.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		if (dm != null) {
			result = dm.createDialog(id, this);
		}

		if (result != null) {
			gameScreenController.onCreateDialog(id, result);
			result.setOnDismissListener(new DismissDialogListener(id));
		} else {
			result = super.onCreateDialog(id);
		}

		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (App.i().DEBUG) {
			Log.d(TAG, "onWindowFocusChanged " + hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
		gameScreenController.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller sees the result before the default handling.
		gameScreenController.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// Reapplied on every resume, so an orientation changed while this activity was paused
		// takes effect.
		setRequestedOrientation(gameConfig.getOrientation());
		gameScreenController.onResumeActivity();
		
		// The ad view is rebuilt only when the current configuration orientation differs from the
		// one the ad was set up for.
		if (gameFragment != null) {
			Ad ad = getAd();
			if (ad != null) {
				int orientation = getResources().getConfiguration().orientation;
				if (orientation != ad.getOrientation()) {
					ad.initAdView(orientation);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		gameScreenController.onPauseActivity();
	}
	
	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
		gameScreenController.onDestroyActivity();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState");
		// The game is saved before the framework writes instance state.
		gameScreenController.saveGame();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");
		// Drops cached game screen controllers except the one for the given id.
		controller.removeAllGameScreenControllerExcluding(3);
		super.onLowMemory();
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		super.finish();
		// Only a single-player game is saved; multiplayer server and client sessions are not.
		if (!gameScreenController.isMPServer() && !gameScreenController.isMPClient()) {
			gameScreenController.saveGame();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result;

		// The menu key opens the controller's list menu and reports the event as not handled;
		// other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			gameScreenController.showListMenu();
			result = false;
			break;

		default:
			result = super.onKeyDown(keyCode, msg);
		}

		return result;
	}

	@Override
	public Map<Integer, CardContainer> getCardContainers() {
		return gameFragment.getCardContainers();
	}

	@Override
	public ViewGroup getMainView() {
		return gameFragment.getMainView();
	}

	@Override
	public GridView getScreenMenu() {
		return gameFragment.getScreenMenu();
	}

	@Override
	public Ad getAd() {
		// Null-safe, so onResume can call it before the fragment attaches.
		return gameFragment == null ? null : gameFragment.getAd();
	}

	@Override
	public Collection<Ad> getAds() {
		// This screen exposes a single ad through getAd only.
		return null;
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener() {
		return gameFragment.getCardDoubleClickListener();
	}
	
	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts,
			Runnable drawCompletedAction) {
		gameFragment.fillCardContainerOnUiThread(smarts, drawCompletedAction);
	}

	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
		gameFragment.setEnableUndoRedoOnUiThread(enableUndo, enableRedo);
	}

	@Override
	public void onCustomDialog(boolean show) {

	}

	@Override
	public Object getScreen() {
		return this;
	}

	@Override
	public int getScreenId() {
		return AndroidController.DURAK_GAME_PAGER_SCREEN_ID;
	}
	
	@Override
	public void setBackground(Drawable drawable) {
		// The drawable goes on the fragment's main view, not on this activity's window.
		gameFragment.getMainView().setBackgroundDrawable(drawable);
	}
	
	@Override
	public void lockScreen(boolean lock) {
		gameFragment.lockScreen(lock);
	}

}
