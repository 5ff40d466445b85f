/*
 * Renders the Nine card game's table inside a pager page and turns taps on its cards and menu into
 * calls on the shared NineGameScreenController. Views are inflated in onCreateView, the input
 * listeners are built in onActivityCreated, and after that the controller can drive the screen.
 * Callers on other threads reach the views through the ...OnUiThread methods, which load fields
 * into one reused Runnable and post it through the host activity. FillCardContainer rebuilds the
 * card containers from a collection of Smart piles, picking a container type for each pile by its
 * name and column.
 */
package ru.belnotra.thousandplus.android.activities.nine;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardClickListener;
import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.android.widget.CardFocusListener;
import ru.belnotra.cardsdk.android.widget.CardTouchListener;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AdBanner;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.NineGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.widget.CardContainerCenter;
import ru.belnotra.thousandplus.android.widget.CardContainerCentrLine;
import ru.belnotra.thousandplus.android.widget.CardContainerEastWest;
import ru.belnotra.thousandplus.android.widget.CardContainerSouth;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.NineCardClickListener;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.NineGameScreen;

public final class NineGameFragment extends Fragment implements NineGameScreen
{
	private static final String TAG = "NineGameFragment";
	/**
	 * Given in density-independent units; onConfigurationChanged multiplies it by density and
	 * rounds, so density 2.0 gives -30 px.
	 */
	private static final float PLAYER_EW_CONT_MARGIN = -15.0f;
	/**
	 * Keyed by Smart id and rebuilt from scratch on each FillCardContainer run; the controller
	 * reads it through getCardContainers.
	 */
	private HashMap<Integer, CardContainer> cardContainers = new HashMap<Integer, CardContainer>();	
	/**
	 * One task object is reused, so each fillCardContainerOnUiThread call overwrites its fields;
	 * two posts queued before the first runs both draw with the latest arguments.
	 */
	private FillCardContainer fillCardContainer = new FillCardContainer();
	private Controller controller;
	private NineGameScreenController gameScreenController;
	/**
	 * Reused in the same way as fillCardContainer, holding the latest undo and redo flags.
	 */
	private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();
	private CardTouchListener cardTouchListener;
	private CardDoubleClickListener cardDoubleClickListener;
	private CardClickListener cardClickListener;
	private CardFocusListener cardFocusListener;
	private ViewGroup mainView;
	private GridView screenMenuGridWiew;
	private float density;
	private AdBanner adBanner;
	/**
	 * Captured in onAttach; used for resources and UI-thread posting, and cast to GameScreen for
	 * the touch listeners.
	 */
	private Activity mainActivity;


	@Override
	public void onAttach(Activity activity)
	{
		Log.v(TAG, "onAttach");
		super.onAttach(activity);
		mainActivity = activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		controller = AndroidController.getInstance();
		// NineGamePager registers this controller under GAME_ID_NINE before it builds its pager,
		// so this lookup normally finds it; onCreateView and onActivityCreated repeat the lookup
		// if the field is still null.
		gameScreenController = (NineGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_NINE);
	}


	@Override
	public void runOnUiThread(Runnable action)
	{
		// The ...OnUiThread methods post through here so that callers on other threads never touch
		// views directly.
		mainActivity.runOnUiThread(action);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreateView");

		if ( gameScreenController == null )
		{
			controller = AndroidController.getInstance();
			gameScreenController = (NineGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_NINE);
		}

		View contentView = inflater.inflate(R.layout.nine_game_screen, container, false);
		density = mainActivity.getResources().getDisplayMetrics().density;
		mainView = (ViewGroup) contentView.findViewById(R.id.view_game_screen);
		String adUnitId = mainActivity.getResources().getString(R.string.adunitid_nine_game);
		adBanner = new AdBanner(controller, this, adUnitId, R.id.upAdsPortraitCont, R.id.upAdsLandscapeCont);
		// Applies the current orientation's menu grid, ad placement and side margins right away;
		// mainView and adBanner must be set first, because the method does nothing while mainView
		// is null.
		onConfigurationChanged( getResources().getConfiguration() );

		AppearenceScreen.setBgGame(mainActivity, gameScreenController);
		return contentView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		if ( gameScreenController == null )
		{
			controller = AndroidController.getInstance();
			gameScreenController = (NineGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_NINE);
		}

		// The host activity must implement GameScreen, or these casts throw ClassCastException.
		cardTouchListener = new CardTouchListener((GameScreen)mainActivity, gameScreenController);
		cardDoubleClickListener = new CardDoubleClickListener((GameScreen)mainActivity, gameScreenController);
		cardClickListener = new NineCardClickListener(gameScreenController);
		cardFocusListener = new CardFocusListener();
		// The listeners are created before these calls because each FillCardContainer run attaches
		// cardFocusListener, cardTouchListener and cardClickListener to the south container.
		gameScreenController.initViews();
		gameScreenController.onStartActivity();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG, "onConfigurationChanged");
		
		// Errors in the menu, ad or margin setup are logged and swallowed, so
		// super.onConfigurationChanged still runs.
		try
		{
			if ( mainView != null )
			{
				initScreenMenu( newConfig.orientation );
				adBanner.initAdView( newConfig.orientation );
				gameScreenController.onConfigurationChanged();
				// in portrait the west and east containers are pulled out past the screen edges
				int playerEwRight = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? Math.round( density * PLAYER_EW_CONT_MARGIN ) : 0;
				View playerWestCont = mainView.findViewById(R.id.playerWestCont);
				ViewGroup.MarginLayoutParams mllp = (ViewGroup.MarginLayoutParams) playerWestCont.getLayoutParams();
				// West takes the negative value as its left margin and east as its right margin,
				// pulling each outward on its own side.
				mllp.setMargins(playerEwRight, 0, 0, 0);
				View playerEastCont = mainView.findViewById(R.id.playerEastCont);						
				mllp = (ViewGroup.MarginLayoutParams) playerEastCont.getLayoutParams();
				mllp.setMargins(0, 0, playerEwRight, 0);
			}
		}
		catch (Throwable t)
		{
			Log.e(TAG, "onConfigurationChanged error", t);
		}

		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Hides the previous grid and detaches its adapter, then fills the grid for the new
	 * orientation (downGrid in portrait, rightGrid otherwise) with a fresh adapter built from the
	 * controller's menu items.
	 */
	private void initScreenMenu(int orientation)
	{
		// Null on the first call, when no grid has been chosen yet.
		if ( screenMenuGridWiew != null )
		{
			screenMenuGridWiew.setVisibility(View.GONE);
			screenMenuGridWiew.setAdapter(null);
		}
		
		if ( orientation == Configuration.ORIENTATION_PORTRAIT )
		{		
			screenMenuGridWiew = (GridView) mainView.findViewById(R.id.downGrid);
		}
		else
		{
			screenMenuGridWiew = (GridView) mainView.findViewById(R.id.rightGrid);
		}

		// SetEnableUndoRedoUiTask reads this adapter back and casts it, so it must stay a
		// MenuAdapter.
		MenuAdapter menuAdapter = new MenuAdapter(mainActivity, gameScreenController.getScreenMenuItems(), R.layout.grid_item_icon_text);
		screenMenuGridWiew.setAdapter(menuAdapter);
		screenMenuGridWiew.setOnItemClickListener( new ScreenMenuItemClickListener(gameScreenController) );
		screenMenuGridWiew.getAdapter().areAllItemsEnabled();
		screenMenuGridWiew.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void finish() {}


	@Override
	public void onPause()
	{
		Log.v(TAG, "onPause");
		super.onPause();
		// Cancels any touch in progress when the page leaves the foreground; this relies on
		// onActivityCreated having created the listener.
		cardTouchListener.onCancel();
	}


	@Override
	public void onDestroy()
	{
		// The banner was created in onCreateView.
		adBanner.onDestroy();
		super.onDestroy();
	}


	@Override
	public Object getScreen()
	{
		return mainActivity;
	}


	@Override
	public int getScreenId()
	{
		return 0;
	}


	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction)
	{
		// Both fields are set on the caller's thread before the task is posted; run reads them
		// later on the UI thread.
		fillCardContainer.setSmarts(smarts);
		fillCardContainer.setDrawCompletedAction( drawCompletedAction );
		runOnUiThread(fillCardContainer);

	}


	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo)
	{
		setEnableUndoRedoUiTask.enableUndo = enableUndo;
		setEnableUndoRedoUiTask.enableRedo = enableRedo;
		runOnUiThread(setEnableUndoRedoUiTask);
	}


	/**
	 * Synchronized so that concurrent lock and unlock calls each apply to all three listeners as
	 * one step, never interleaved.
	 */
	@Override
	public synchronized void lockScreen(boolean lock)
	{
		Log.v(TAG, "lockScreen " + lock);
		cardTouchListener.setLockTouch(lock);
		cardClickListener.setLockTouch(lock);
		cardDoubleClickListener.setLockTouch(lock);
	}


	@Override
	public void onCustomDialog(boolean show)
	{
		Log.v(TAG, "onCustomDialog " + show);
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
	public void setBackground(Drawable bg)
	{
		getMainView().setBackgroundDrawable( bg );
	}


	@Override
	public CardDoubleClickListener getCardDoubleClickListener()
	{
		return cardDoubleClickListener;
	}


	/**
	 * enableUndo and enableRedo are written by setEnableUndoRedoOnUiThread and read in run on the
	 * UI thread.
	 */
	private final class SetEnableUndoRedoUiTask implements Runnable
	{
		boolean enableUndo;
		boolean enableRedo;


		SetEnableUndoRedoUiTask() {}


		@Override
		public void run()
		{
			MenuAdapter menuAdapter = (MenuAdapter) screenMenuGridWiew.getAdapter();
			// menu item ids: 2 - undo, 3 - redo
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_UNDO_ID).setEnable(enableUndo);
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_REDO_ID).setEnable(enableRedo);
			// Redraws the grid cells so that the new enabled state shows.
			screenMenuGridWiew.invalidateViews();
		}
	}


	private final class FillCardContainer implements Runnable
	{
		private Collection<Smart> smarts;
		private Runnable drawCompletedAction;
		/**
		 * Refreshed from the game config at the start of each run and used to build the blank-card
		 * image names.
		 */
		private int designDeck = 0;


		FillCardContainer() {}


		public void setSmarts(Collection<Smart> smarts)
		{
			this.smarts = smarts;
		}


		public void setDrawCompletedAction(Runnable action)
		{
			drawCompletedAction = action;
		}


		@Override
		public void run()
		{
			Log.v(TAG, "FillCardContainer run");
			designDeck = gameScreenController.getGameConfig().getDesignDeck();
			// findViewWithTag returns only the first match, so each run removes at most one view
			// tagged movedView and one tagged flyView.
			View movedView = mainView.findViewWithTag( "movedView" );

			if ( movedView != null )
			{
				mainView.removeView(movedView);

				if ( App.i().DEBUG )
					Log.d(TAG, "remove movedView");
			}

			View flyView = mainView.findViewWithTag( "flyView" );

			if ( flyView != null )
			{
				mainView.removeView(flyView);

				if ( App.i().DEBUG )
					Log.d(TAG, "remove flyView");
			}

			try
			{
				// The old containers are released and emptied before the map is cleared, so
				// afterwards the map holds only containers built in this run.
				for (CardContainer cardContainer : cardContainers.values())
				{
					cardContainer.release();
					cardContainer.removeAll();
				}

				cardContainers.clear();
				// The sum of the child counts of the new containers; it is used only in the log
				// line.
				int volCard = 0;
				// One centre container is shared by every home pile in this run.
				CardContainerCenter cardContainerCenter = new CardContainerCenter( (RelativeLayout) mainView.findViewById(R.id.view_card_center) );

				for (Smart smart : smarts)
				{
					CardContainer cardContainer = getCardContainer(smart, cardContainerCenter);

					// getCardContainer returns null for a pile that matches no case, so that pile
					// gets no entry in the map.
					if ( cardContainer != null )
					{
						cardContainers.put(smart.getId(), cardContainer);
						// The cards are copied into a new list before they are handed to addCards.
						ArrayList<Card> tmpList = new ArrayList<Card>( smart.getCards() );
						cardContainer.addCards(tmpList, true);
						volCard += cardContainer.getChildCount();
					}
				}

				Log.v(TAG, "FillCardContainer run ChildCount=" + volCard);
			}
			catch (Throwable e)
			{
				// On any failure the game manager is reinitialised and a new game is started,
				// instead of leaving a half-built table.
				Log.e(TAG, "FillCardContainer error", e);
				gameScreenController.initGameManager();
				gameScreenController.startGame(GameManager.START_TYPE_NEW);
			}

			// This runs after the catch as well, so the action is called even when the fill failed
			// and a new game was started.
			if ( drawCompletedAction != null )
			{
				drawCompletedAction.run();
			}
		}


		/**
		 * Player column 1 or 2 gets a CardContainerEastWest, player column 0 a CardContainerSouth
		 * wired to the input listeners, and a home pile a CardContainerCentrLine. Any other name
		 * or column returns null. In each case the pile's blank Card and the first child ImageView
		 * are tagged with each other, the blank image is set, and the container is emptied.
		 */
		public CardContainer getCardContainer(Smart smart, CardContainerCenter cardContainerCenter)
		{			
			CardContainer cardContainer = null;

			// name 1: player columns (0 - south, 1 - west, 2 - east); name 2: center lines
			if ( smart.getName() == GameManager.SMART_NAME_PLAYER && (smart.getColumn() == 1 || smart.getColumn() == 2) )
			{
				RelativeLayout cardsCont = (RelativeLayout) mainView.findViewById( getContId(smart.getColumn()) );
				Card blankCard = smart.getBlankCard();
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				CardContainerEastWest cceWestEast = new CardContainerEastWest(cardsCont);
				cardContainer = cceWestEast;
				cceWestEast.setBlankView(blankView, PackOfCards.createBlankImageName("blankcard", designDeck), "blankcard");
				cardContainer.removeAll();
			}
			else if ( smart.getName() == GameManager.SMART_NAME_PLAYER && smart.getColumn() == 0 )
			{
				RelativeLayout cardsCont = (RelativeLayout) mainView.findViewById( getContId(smart.getColumn()) );
				Card blankCard = smart.getBlankCard();
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				cardContainer = new CardContainerSouth(cardsCont);
				CardContainerSouth ccSouth = (CardContainerSouth) cardContainer;
				ccSouth.setCardFocusListener(cardFocusListener);
				ccSouth.setCardTouchListener(cardTouchListener);
				ccSouth.setCardClickListener(cardClickListener);				
				ccSouth.setBlankView(blankView, PackOfCards.createBlankImageName("blankcard", designDeck), "blankcard");
				ccSouth.removeAll();
				ccSouth.setImgBgCardResId(R.drawable.bg_card);
			}
			else if ( smart.getName() == GameManager.SMART_NAME_HOME )
			{
				RelativeLayout centrCont = cardContainerCenter.getLayout();
				// The home pile's column is the child index inside the centre layout; column 2,
				// for example, picks the third child and, through getBlankImageName, the image
				// name blankcard_s2.
				RelativeLayout cardsCont = (RelativeLayout) centrCont.getChildAt( smart.getColumn() );
				Card blankCard = smart.getBlankCard();
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				// ImageView.setAlpha(int) takes 0 to 255, so 45 is about 18% opacity.
				blankView.setAlpha(45);
				CardContainerCentrLine cclc = new CardContainerCentrLine(cardsCont);
				cardContainer = cclc;
				String blankImgName = getBlankImageName( smart.getColumn() );				
				cclc.setBlankView(blankView, PackOfCards.createBlankImageName(blankImgName, designDeck), blankImgName);
				cclc.removeAll();
				// The centre container is given the blank view of each home pile in turn.
				cardContainerCenter.setBlankView(blankView);
			}

			return cardContainer;
		}
		
		
		/**
		 * Maps player column 0, 1 and 2 to the south, west and east layout ids; any other column
		 * leaves the result at 0.
		 */
		private int getContId(int numColumn)
		{
			int result = 0;
			
			switch ( numColumn )
			{
				case 0 : result = R.id.view_card_players_south; break;
				case 1 : result = R.id.view_card_players_west; break;
				case 2 : result = R.id.view_card_players_east; break;
			}
			
			return result;
		}
		
		
		/**
		 * The suffixes do not follow column order: column 1 gives blankcard_s3 and column 2 gives
		 * blankcard_s2. Any column outside 0 to 3 falls back to plain blankcard.
		 */
		private String getBlankImageName(int column)
		{
			String result = "blankcard";
			
			switch ( column )
			{
				case 0 : result = "blankcard_s1"; break;
				case 1 : result = "blankcard_s3"; break;
				case 2 : result = "blankcard_s2"; break;
				case 3 : result = "blankcard_s4"; break;
				default: result = "blankcard"; break;
			}
			
			return result;
		}
	}
}
