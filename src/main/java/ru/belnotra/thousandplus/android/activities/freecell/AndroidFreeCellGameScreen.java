/*
 * Hosts the FreeCell game as an Android activity and connects its views to the shared game
 * controller. onCreate looks up the FreeCellGameScreenController in the controller's registry, or
 * creates and registers one, then binds this screen to it, inflates the layout and builds the card
 * listeners before signalling create and start. The controller calls back through the
 * FreeCellGameScreen methods, which hand their UI work to runOnUiThread. FillCardContainer maps
 * each Smart, chosen by its name, to a container wrapping a slot of the layout. Lifecycle events
 * are forwarded to the controller, and the game is saved in finish and onSaveInstanceState.
 */
package ru.belnotra.thousandplus.android.activities.freecell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardClickListener;
import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardContainerHome;
import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.android.widget.CardContainerNewDeckBack;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.android.widget.CardFocusListener;
import ru.belnotra.cardsdk.android.widget.CardTouchListener;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.client.ui.IntersectObject;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AdBanner;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.FillCardContainerUiTask;
import ru.belnotra.thousandplus.android.controller.FreeCellGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.freecell.FreeCellGameManager;
import ru.belnotra.thousandplus.android.game.freecell.FreeCellSmart;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.FreeCellGameScreen;

public final class AndroidFreeCellGameScreen extends Activity implements FreeCellGameScreen
{
	private static final String TAG = "AndroidFreeCellGameScreen";
	
	private FreeCellGameScreenController gameScreenController;
	private GameConfig gameConfig;
	
	/**
	 * Returned as-is by getCardContainers, so every caller reads and changes this same map.
	 */
	private HashMap<Integer,CardContainer> cardContainers = new HashMap<Integer,CardContainer>();
	
	private AdBanner adBanner;
	
	private TextView dealNumberView;
	private TextView remainsCardsView;
	
	/**
	 * Parent view passed to each FillCardContainer task.
	 */
	private ViewGroup cardsColumnRow;
	
	/**
	 * One instance of each listener is shared by every card container built in FillCardContainer.
	 */
	private CardTouchListener cardTouchListener;
	private CardDoubleClickListener cardDoubleClickListener;
	private CardClickListener cardClickListener;
	private CardFocusListener cardFocusListener;
	
	private AndroidDisplayManager dm;
	
	private Controller controller;
	
	private GridView screenMenuGridWiew;

	private ViewGroup mainView;
	
	/**
	 * Each of these tasks is a single reused instance whose fields are overwritten before posting.
	 * If a setter runs twice before the task runs, the task shows only the latest values.
	 */
	private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();
	private SetDealNumberUiTask dealNumberUiTask = new SetDealNumberUiTask();
	private SetRemainsCardsUiTask remainsCardsUiTask = new SetRemainsCardsUiTask();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		App.i().setupDisplay(getWindowManager().getDefaultDisplay());

		// Must come before setContentView below, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		controller = AndroidController.getInstance();
		
		// Reusing the registered controller lets a recreated activity rebind to the same
		// controller instead of starting a new one.
		gameScreenController = (FreeCellGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_FREECELL);
		if (gameScreenController == null)
		{
			gameScreenController = new FreeCellGameScreenController(controller, this);
			
			controller.putGameScreenController(AndroidController.GAME_ID_FREECELL, gameScreenController);
		}
		controller.release(5);
		gameScreenController.setFreeCellGameScreen(this);
		
		dm = (AndroidDisplayManager)controller.getDisplayManager();
		dm.setCurrentScreen(this);

		gameConfig = gameScreenController.getGameConfig();
		
		setContentView(R.layout.freecell_game_screen);
		
		mainView = (android.view.ViewGroup)findViewById(R.id.view_game_screen);
		
		dealNumberView = (TextView)findViewById(R.id.dealNumber_text);
		remainsCardsView = (TextView)findViewById(R.id.remainsCards_text);
		
		cardsColumnRow = (android.view.ViewGroup)findViewById(R.id.cardsColumnRow);
		
		String adunitid = getResources().getString(R.string.adunitid_freecell_game);
		gameScreenController.setFreeCellGameScreen(this);
		// The banner must exist before the next line, because onConfigurationChanged calls
		// adBanner.initAdView.
		adBanner = new AdBanner(controller, this, adunitid, R.id.contAd, R.id.contAdDown);
		// Called directly so the menu grid and ad match the current orientation at start-up, not
		// only after a rotation.
		onConfigurationChanged(getResources().getConfiguration());
		
		cardTouchListener = new CardTouchListener(this, gameScreenController);
		cardDoubleClickListener = new CardDoubleClickListener(this, gameScreenController);
		cardClickListener = new CardClickListener(gameScreenController);
		cardFocusListener = new CardFocusListener();
		
		// onCreateActivity is sent before onStartActivity, once the views and listeners they may
		// use are ready.
		gameScreenController.onCreateActivity();
		gameScreenController.onStartActivity();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The display manager builds the dialog for this id. If it returns null, the Activity
		// default is used, which yields null for ids it does not know.
		Dialog dialog = null;
		if (dm != null)
			dialog = dm.createDialog(id, this);
		if (dialog != null)
			dialog.setOnDismissListener(new DismissDialogListener(id));
		else
			dialog = super.onCreateDialog(id);
		return dialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (App.i().DEBUG)
			Log.d(TAG, "onWindowFocusChanged " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		
		gameScreenController.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume");
		super.onResume();

		// Re-applied on every resume, so an orientation chosen in the settings takes effect on
		// return to the game.
		setRequestedOrientation(gameConfig.getOrientation());

		gameScreenController.onResumeActivity();
		// This screen is registered again as current because other screens may have replaced it
		// while this one was paused.
		dm.setCurrentScreen(this);
		gameScreenController.setFreeCellGameScreen(this);
		
		AppearenceScreen.setBgGame(this, gameScreenController);
		
		Ad ad = getAd();
		if (ad != null)
		{
			int orientation = getResources().getConfiguration().orientation;
			// The ad is rebuilt only when its stored orientation differs from the current one.
			if (orientation != ad.getOrientation())
				ad.initAdView(orientation);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Errors are logged rather than thrown, so super.onConfigurationChanged is still reached.
		try
		{
			initScreenMenu(newConfig.orientation);
			adBanner.initAdView(newConfig.orientation);
			gameScreenController.onConfigurationChanged();
		}
		catch (Throwable e)
		{
			Log.e(TAG, "onConfigurationChanged error", e);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initScreenMenu(int orientation)
	{
		// The previous grid is hidden and loses its adapter, so only one of the two menu grids is
		// visible at a time.
		if (screenMenuGridWiew != null)
		{
			screenMenuGridWiew.setVisibility(View.GONE);
			screenMenuGridWiew.setAdapter(null);
		}
		
		// Portrait uses the bottom grid. Landscape, and any other orientation value, uses the
		// right grid.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			screenMenuGridWiew = (GridView)findViewById(R.id.downGrid);
		else
			screenMenuGridWiew = (GridView)findViewById(R.id.rightGrid);
		
		MenuAdapter adapter = new MenuAdapter(this, gameScreenController.getScreenMenuItems(), R.layout.grid_item_icon_text);
		screenMenuGridWiew.setAdapter(adapter);
		screenMenuGridWiew.setOnItemClickListener(new ScreenMenuItemClickListener(gameScreenController));
		screenMenuGridWiew.getAdapter().areAllItemsEnabled();
		screenMenuGridWiew.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				gameScreenController.showListMenu();
				// Returning false reports the menu key as not consumed after the list menu has
				// been opened.
				res = false;
				break;
			default:
				res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	public void finish()
	{
		Log.v(TAG, "finish");
		// The game is saved before super.finish tears the activity down.
		gameScreenController.saveGame();
		super.finish();
	}
	
	@Override
	protected void onPause()
	{
		Log.v(TAG, "onPause");
		super.onPause();
		
		// Any touch or drag still in progress is cancelled before the controller pauses.
		cardTouchListener.onCancel();
		gameScreenController.onPauseActivity();
	}
	
	@Override
	protected void onDestroy()
	{
		adBanner.onDestroy();
		super.onDestroy();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
		Log.v(TAG, "onSaveInstanceState");
		gameScreenController.saveGame();
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onLowMemory()
	{
		Log.i(TAG, "onLowMemory");
		// Uses the same controller release call as onCreate.
		controller.release(5);
		super.onLowMemory();
	}
	
	@Override
	public Object getScreen()
	{
		return this;
	}

	@Override
	public int getScreenId()
	{
		return AndroidController.FREECELL_GAME_PAGER_SCREEN_ID;
	}

	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo)
	{
		// Both flags are written before posting, so SetEnableUndoRedoUiTask reads a matching pair.
		setEnableUndoRedoUiTask.enableUndo = enableUndo;
		setEnableUndoRedoUiTask.enableRedo = enableRedo;
		
		runOnUiThread(setEnableUndoRedoUiTask);
	}

	@Override
	public Map<Integer, CardContainer> getCardContainers()
	{
		return cardContainers;
	}

	@Override
	public ViewGroup getMainView()
	{
		return mainView;
	}

	@Override
	public Ad getAd()
	{
		return adBanner;
	}
	
	@Override
	public Collection<Ad> getAds()
	{
		return null;
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener()
	{
		return cardDoubleClickListener;
	}

	@Override
	public void setBackground(Drawable drawable)
	{
		mainView.setBackgroundDrawable(drawable);
	}

	@Override
	public void onCustomDialog(boolean show)
	{
	}
	
	/**
	 * Removes the dismissed dialog and then tells the display manager. Failures are logged with
	 * the dialog id and not thrown.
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
				removeDialog(id);
				
				dm.onDismissDialog(id);
			}
			catch (Throwable e)
			{
				Log.e(TAG, "onDismiss dialog error. id="+id);
			}
		}
	}

	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction)
	{
		// A fresh task is created on each call, unlike the reused setter tasks, because it carries
		// its own smarts and completion action.
		FillCardContainer fillCardContainer = new FillCardContainer(gameScreenController, smarts, drawCompletedAction, cardsColumnRow);
		
		runOnUiThread(fillCardContainer);
	}
	
	private final class FillCardContainer extends FillCardContainerUiTask
	{
		public FillCardContainer(GameScreenController gameScreenController, Collection<Smart> smarts, Runnable drawCompletedAction, ViewGroup cardsColumnRow)
		{
			super(gameScreenController, smarts, drawCompletedAction, cardsColumnRow);
		}

		/**
		 * Names are compared with ==, so a branch matches only when the Smart holds the same
		 * String instance as the constant. For an unmatched name the method returns null.
		 */
		@Override
		public CardContainer getCardContainer(Smart smart, IntersectObject locker)
		{
			CardContainerImp cardContainer = null;
			
			if (smart.getName() == FreeCellGameManager.NEW_DECK)
			{
				// The new-deck pile uses its own layout slot and the locker, but no listeners are
				// attached.
				RelativeLayout cardsCont = (RelativeLayout)mainView.findViewById(R.id.new_deck);
				cardContainer = new CardContainerNewDeckBack(cardsCont);
				cardContainer.setIntersectObject(locker);
				cardContainer.removeAll();
			}
			else if (smart.getName() == FreeCellGameManager.STORE)
			{
				TableLayout tableCards = (TableLayout)mainView.findViewById(R.id.store_cards);
				TableRow upRowCards = (TableRow)tableCards.getChildAt(0);
				// The slot is picked by column, counting child views of the first row. For
				// example, column 2 gives the third child.
				RelativeLayout cardsCont = (RelativeLayout)upRowCards.getVirtualChildAt(smart.getColumn());

				Card blankCard = ((FreeCellSmart)smart).getBlankCard();
				ImageView iw = (ImageView)cardsCont.getChildAt(0);
				// The blank card and its ImageView are tagged with each other, so either one can
				// be found from the other.
				blankCard.setTag(iw);
				iw.setTag(blankCard);

				CardContainerHome cc = new CardContainerHome(cardsCont);
				cc.setCardFocusListener(cardFocusListener);
				cc.setCardTouchListener(cardTouchListener);
				cc.setCardClickListener(cardClickListener);
				String imgName = "blankcard";
				// The blank image name is built from "blankcard" plus the current deck design.
				cc.setBlankView(iw, PackOfCards.createBlankImageName(imgName, getDesignDeck()), imgName);
				// Store and home containers get no intersect object, unlike the new-deck and
				// column containers.
				cc.removeAll();
				cc.setImgBgCardResId(R.drawable.bg_card);
				
				cardContainer = cc;
			}
			else if (smart.getName() == FreeCellGameManager.HOME)
			{
				TableLayout tableCards = (TableLayout)mainView.findViewById(R.id.home_cards);
				TableRow upRowCards = (TableRow)tableCards.getChildAt(0);
				RelativeLayout cardsCont = (RelativeLayout)upRowCards.getVirtualChildAt(smart.getColumn());

				Card blankCard = ((FreeCellSmart)smart).getBlankCard();
				ImageView iw = (ImageView)cardsCont.getChildAt(0);
				blankCard.setTag(iw);
				iw.setTag(blankCard);

				CardContainerHome cc = new CardContainerHome(cardsCont);
				cc.setCardFocusListener(cardFocusListener);
				cc.setCardTouchListener(cardTouchListener);
				cc.setCardClickListener(cardClickListener);
				cc.setImgBgCardResId(R.drawable.bg_card);
				String imgName = "blankcard_a";
				// Home slots use the "blankcard_a" blank image. They are otherwise set up like
				// store slots.
				cc.setBlankView(iw, PackOfCards.createBlankImageName(imgName, getDesignDeck()), imgName);
				cc.removeAll();
				
				cardContainer = cc;
			}
			else if (smart.getName() == FreeCellGameManager.COLUMN)
			{
				TableLayout tableCards = (TableLayout)mainView.findViewById(R.id.table_cards);
				TableRow downRowCards = (TableRow)tableCards.getChildAt(0);
				RelativeLayout cardsCont = (RelativeLayout)downRowCards.getVirtualChildAt(smart.getColumn());

				Card blankCard = ((FreeCellSmart)smart).getBlankCard();
				ImageView iw = (ImageView)cardsCont.getChildAt(0);
				blankCard.setTag(iw);
				iw.setTag(blankCard);
				
				// Columns use the plain CardContainerImp with the "blankcard_p" blank image and
				// the locker, unlike the CardContainerHome used for store and home.
				cardContainer = new CardContainerImp(cardsCont);
				cardContainer.setCardFocusListener(cardFocusListener);
				cardContainer.setCardTouchListener(cardTouchListener);
				cardContainer.setCardClickListener(cardClickListener);
				String imgName = "blankcard_p";
				cardContainer.setBlankView(iw, PackOfCards.createBlankImageName(imgName, getDesignDeck()), imgName);
				cardContainer.removeAll();
				cardContainer.setIntersectObject(locker);
				cardContainer.setImgBgCardResId(R.drawable.bg_card);
			}
			return cardContainer;
		}
	}

	@Override
	public void lockScreen(boolean isLock)
	{
		if (App.i().DEBUG)
			Log.v(TAG, "lockScreen " + isLock);
		// Only touch and click are locked. Double-click and focus listeners keep working.
		cardTouchListener.setLockTouch(isLock);
		cardClickListener.setLockTouch(isLock);
	}
	
	@Override
	public void setRemainsCards(String value)
	{
		remainsCardsUiTask.remainsCards = value;
		
		runOnUiThread(remainsCardsUiTask);
	}
	
	@Override
	public void setDealNumber(String dealNumber)
	{
		dealNumberUiTask.dealNumber = dealNumber;
		
		runOnUiThread(dealNumberUiTask);
	}
	
	private final class SetEnableUndoRedoUiTask implements Runnable
	{
		boolean enableUndo;
		boolean enableRedo;
		
		@Override
		public void run()
		{
			// The adapter is read at run time, so the flags reach the grid that is current after
			// any rotation. invalidateViews then redraws the items with their new state.
			MenuAdapter adapter = (MenuAdapter)screenMenuGridWiew.getAdapter();
			// 2 - undo item, 3 - redo item
			adapter.getItemOnId(2).setEnable(enableUndo);
			adapter.getItemOnId(3).setEnable(enableRedo);
			screenMenuGridWiew.invalidateViews();
		}
	}
	
	private final class SetDealNumberUiTask implements Runnable
	{
		private String dealNumber;

		@Override
		public void run()
		{
			dealNumberView.setText(dealNumber);
		}
	}

	private final class SetRemainsCardsUiTask implements Runnable
	{
		private String remainsCards;

		@Override
		public void run()
		{
			remainsCardsView.setText(remainsCards);
		}
	}
}
