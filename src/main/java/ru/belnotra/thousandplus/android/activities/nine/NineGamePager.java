/*
 * Hosts the Nine game in a one-page ViewPager and acts as the NineGameScreen that the shared
 * controller and display manager talk to. onCreate fetches the game-screen controller, or creates
 * and registers it, and binds it to this activity before the pager creates a NineGameFragment.
 * Most screen methods pass straight through to that fragment, which onAttachFragment captures, so
 * they can be used only after the fragment has attached. Lifecycle, focus and key events go to the
 * controller, and the game is saved both in onSaveInstanceState and in finish.
 */
package ru.belnotra.thousandplus.android.activities.nine;

import android.app.Dialog;
import android.content.DialogInterface;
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
import ru.belnotra.thousandplus.android.controller.NineGameScreenController;
import ru.belnotra.thousandplus.client.ui.NineGameScreen;

public final class NineGamePager extends FragmentActivity implements NineGameScreen
{
	private static final String TAG = "NineGamePager";
	private AndroidDisplayManager dm;
	private Controller controller;
	private NineGameScreenController gameScreenController;
	private GameConfig gameConfig;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The display is set up before any controller work in this method.
		App.i().setupDisplay( getWindowManager().getDefaultDisplay() );
		controller = AndroidController.getInstance();
		gameScreenController = (NineGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_NINE);
		
		// When no controller is registered under GAME_ID_NINE, one is created for this activity
		// and registered so that NineGameFragment's lookup finds it.
		if ( gameScreenController == null )
		{
			gameScreenController = new NineGameScreenController(controller, this);
			controller.putGameScreenController(AndroidController.GAME_ID_NINE, gameScreenController);
		}
		
		controller.release(0);
		// Binds a reused controller to this activity instance as well as to a new one.
		gameScreenController.setGameScreen(this);		
		dm = (AndroidDisplayManager) controller.getDisplayManager();
		dm.setCurrentScreen(this);
		gameConfig = gameScreenController.getGameConfig();
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.fragment_pager);
        mAdapter = new MyAdapter(getSupportFragmentManager());        
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
		// Called only after the pager and its adapter are in place.
		gameScreenController.onCreateActivity();
	}
	
	
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		Log.v(TAG, "onAttachFragment");
		
		if ( fragment instanceof NineGameFragment )
		{
			// Captured so that the delegating screen methods can reach the fragment.
			nineGameScreen = (NineGameFragment) fragment;
		}

		super.onAttachFragment(fragment);
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;

		// The display manager builds the dialog first; a dialog it returns gets a dismiss
		// listener, and a null result falls back to the platform's default.
		if( dm != null )
		{
			result = dm.createDialog(id, this);
		}

		if ( result != null )
		{
			result.setOnDismissListener( new DismissDialogListener(id) );
		}
		else
		{
			result = super.onCreateDialog(id);
		}

		return result;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if ( App.i().DEBUG )
			Log.d(TAG, "onWindowFocusChanged " + hasFocus);

		super.onWindowFocusChanged(hasFocus);
		gameScreenController.onWindowFocusChanged(hasFocus);
	}


	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume");
		super.onResume();
		// The orientation from the game config is applied again on every resume.
		setRequestedOrientation( gameConfig.getOrientation() );
		gameScreenController.onResumeActivity();
				
		// The ad view is rebuilt only when the current orientation differs from the one the ad was
		// last set up for; getAd returns null until the fragment has attached.
		if ( nineGameScreen != null )
		{
			Ad ad = getAd();
			
			if ( ad != null )
			{
				int newOrient = getResources().getConfiguration().orientation;
				
				if( newOrient != ad.getOrientation() )
					ad.initAdView( newOrient );
			}
		}
	}


	@Override
	public void onPause()
	{
		Log.v(TAG, "onPause");
		super.onPause();
		gameScreenController.onPauseActivity();
	}


	@Override
	protected void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.v(TAG, "onSaveInstanceState");
		// The game is saved before the platform saves the instance state.
		gameScreenController.saveGame();
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onLowMemory()
	{
		Log.i(TAG, "onLowMemory");
		controller.removeAllGameScreenControllerExcluding(0);
		super.onLowMemory();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		boolean result = false;

		switch ( keyCode )
		{
			// The menu key opens the controller's list menu and leaves result false; all other
			// keys go to the default handling.
			case KeyEvent.KEYCODE_MENU:
				gameScreenController.showListMenu();
				break;
			default: result = super.onKeyDown(keyCode, msg);
		}

		return result;
	}


	@Override
	public void finish()
	{
		Log.v(TAG, "finish");
		gameScreenController.saveGame();
		super.finish();
	}
	
	
    /**
     * The pager shows one page, at position ITEM_GAME.
     */
    static final int NUM_ITEMS = 1;
    static final int ITEM_GAME = 0;
    private MyAdapter mAdapter;
    private ViewPager mPager;


	/**
	 * removeDialog drops the cached dialog so that the next request builds it again through
	 * onCreateDialog; any error during dismissal is logged with the dialog id.
	 */
	private final class DismissDialogListener implements DialogInterface.OnDismissListener
	{
		int id;

		public DismissDialogListener(int id)
		{
			this.id = id;
		}


		@Override
		public void onDismiss(DialogInterface dialog)
		{
			Log.v(TAG, "onDismiss dialog");

			try
			{
				NineGamePager.this.removeDialog(id);
				dm.onDismissDialog(id);
			}
			catch (Throwable e)
			{
				Log.e(TAG, "onDismiss dialog error. id=" + id);
			}
		}
	}
	
	
	public final class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}


		@Override
		public int getCount()
		{
			return NUM_ITEMS;
		}


		@Override
		public Fragment getItem(int position)
		{
			Log.v(TAG, "getItem");			
			Fragment result;
			
			// Every position, including unexpected ones, yields a new NineGameFragment.
			switch (position)
			{
				case ITEM_GAME :
					result = new NineGameFragment();
					break;
				default:
					result = new NineGameFragment();
			}
			
			return result;
		}
	}
	
	
	/**
	 * Stays null until onAttachFragment sees a NineGameFragment.
	 */
	private NineGameScreen nineGameScreen;
	
	
	@Override
	public Object getScreen()
	{
		return this;
	}


	@Override
	public int getScreenId()
	{
		return AndroidController.NINE_SCREEN_ID;
	}


	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction)
	{		
		nineGameScreen.fillCardContainerOnUiThread(smarts, drawCompletedAction);
	}


	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo)
	{
		nineGameScreen.setEnableUndoRedoOnUiThread(enableUndo, enableRedo);
	}


	@Override
	public void lockScreen(boolean lock)
	{
		Log.v(TAG, "lockScreen " + lock);		
		nineGameScreen.lockScreen(lock);
	}


	@Override
	public void onCustomDialog(boolean show)
	{
		Log.v(TAG, "onCustomDialog " + show);
	}


	@Override
	public Map<Integer, CardContainer> getCardContainers()
	{
		return nineGameScreen.getCardContainers();
	}


	@Override
	public ViewGroup getMainView()
	{
		return nineGameScreen.getMainView();
	}


	@Override
	public Ad getAd()
	{
		// The only delegate here with a null check; onResume can call it before the fragment has
		// attached.
		return (nineGameScreen == null) ? null : nineGameScreen.getAd();
	}


	@Override
	public Collection<Ad> getAds()
	{
		return null;
	}


	@Override
	public void setBackground(Drawable bg)
	{
		nineGameScreen.getMainView().setBackgroundDrawable( bg );
	}


	@Override
	public CardDoubleClickListener getCardDoubleClickListener()
	{
		return nineGameScreen.getCardDoubleClickListener();
	}
}
