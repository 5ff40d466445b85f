/*
 * Hosts the Durak game screen as a fragment and implements DurakGameScreen, so the shared game
 * screen controller can drive the views through it. The lifecycle runs in this order: onAttach
 * keeps the activity, onCreate fetches the controller, onCreateView inflates the layout and
 * applies the orientation setup, and onActivityCreated builds the card listeners before starting
 * the controller. The controller then calls fillCardContainerOnUiThread, which posts a
 * FillCardContainer task to the UI thread. That task tears down the card containers and rebuilds
 * them into the cardContainers map, keyed by smart id, which getCardContainers exposes. Undo/redo
 * state and screen locking are forwarded to the menu adapter and the card listeners.
 */
package ru.belnotra.thousandplus.android.activities.durak;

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
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardClickListener;
import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardContainerImp;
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
import ru.belnotra.thousandplus.android.controller.DurakGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.durak.DurakGameManager;
import ru.belnotra.thousandplus.android.game.durak.DurakSmart;
import ru.belnotra.thousandplus.android.widget.CardContainerCenter;
import ru.belnotra.thousandplus.android.widget.CardContainerCenterDurak;
import ru.belnotra.thousandplus.android.widget.CardContainerDeckDurak;
import ru.belnotra.thousandplus.android.widget.CardContainerHomeDurak;
import ru.belnotra.thousandplus.android.widget.CardContainerNord;
import ru.belnotra.thousandplus.android.widget.CardContainerSouth;
import ru.belnotra.thousandplus.android.widget.CardContainerTrick;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.NineCardClickListener;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.DurakGameScreen;

/**
 * Game screen fragment for the Durak card game.
 */
public class DurakGameFragment extends Fragment implements DurakGameScreen {
	
	/**
	 * Log tag shared by the fragment and its inner tasks.
	 */
	private static final String TAG = "DurakGameFragment";
	
	/** Top margin (dip) of the upper players' table in landscape mode */
	private static final float PLAYER_EW_CONT_MARGIN = -30;
	
	/** Card containers by smart id */
	private HashMap<Integer, CardContainer> cardContainers = new HashMap<Integer, CardContainer>();

	/**
	 * Root of the game screen inside the inflated layout; it stays null until onCreateView runs,
	 * and onConfigurationChanged does nothing while it is null.
	 */
	private ViewGroup mainView;
	
	/** Screen menu view (portrait or landscape variant) */
	private GridView screenMenuGridWiew;
	
	/**
	 * Set in onAttach and used for resources, UI-thread posting and the package name;
	 * onActivityCreated casts it to GameScreen, so the host activity must implement that
	 * interface.
	 */
	private Activity mainActivity;
	
	private Controller controller;
	
	/**
	 * Durak-specific screen controller taken from the AndroidController singleton; it is fetched
	 * again in onCreateView and onActivityCreated whenever it is still null.
	 */
	private DurakGameScreenController gameScreenController;
	
    /**
     * Created in onActivityCreated and attached only to the player's own hand container.
     */
    private CardClickListener cardClickListener;
	
	/**
	 * Created in onActivityCreated; onPause cancels it and lockScreen locks it, so both rely on it
	 * being set by then.
	 */
	private CardTouchListener cardTouchListener;
	
	private CardFocusListener cardFocusListener;
	
	private CardDoubleClickListener cardDoubleClickListener;
    	
	/**
	 * Built in onCreateView with the same container id passed for both of its layout id arguments.
	 */
	private AdBanner adBanner;
	
	/** Display density used to convert dip to pixels */
	private float density;

    /**
     * One reused task; setEnableUndoRedoOnUiThread overwrites its flags before posting, so if two
     * posts are pending, both runs apply the latest flags.
     */
    private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();

	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach");
		super.onAttach(activity);
		// Kept for the whole attachment, because the fragment's own UI-thread and resource calls
		// all go through this activity.
		mainActivity = activity;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = AndroidController.getInstance();
		// The Durak game id selects this game's controller from the shared singleton.
		gameScreenController = (DurakGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_DURAK);
	}

	/**
	 * Runs the task on the UI thread.
	 */
	@Override
	public void runOnUiThread(Runnable runnable) {
		// Delegates to the activity, so it only works while the fragment is attached.
		mainActivity.runOnUiThread(runnable);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		
		if (gameScreenController == null) {
			controller = AndroidController.getInstance();
			gameScreenController = (DurakGameScreenController)controller.getGameScreenController(AndroidController.GAME_ID_DURAK);
		}
		View view = inflater.inflate(R.layout.durak_game_screen, container, false);
		
		// Display density, for example 2.0 on a screen with two pixels per dip, later turns dip
		// constants into pixels.
		density = mainActivity.getResources().getDisplayMetrics().density;
		
		mainView = (ViewGroup)view.findViewById(R.id.view_game_screen);
		
		String adUnitId = mainActivity.getResources().getString(R.string.adunitid_durak_game);
		// Created before onConfigurationChanged is called below, because that method calls
		// initAdView on it.
		adBanner = new AdBanner(controller, this, adUnitId, R.id.portraitAdCont, R.id.portraitAdCont);
		
		// Runs the orientation setup once for the current configuration; mainView is now set, so
		// the menu, ad view and table margin get initialised.
		onConfigurationChanged(getResources().getConfiguration());
		
		AppearenceScreen.setBgGame(mainActivity, gameScreenController);
		
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		if (gameScreenController == null) {
			controller = AndroidController.getInstance();
			gameScreenController = (DurakGameScreenController)controller.getGameScreenController(AndroidController.GAME_ID_DURAK);
		}
		// Listeners are built before initViews so that containers created while the controller
		// starts can receive them.
		cardTouchListener = new CardTouchListener((GameScreen) mainActivity, gameScreenController);
		cardDoubleClickListener = new CardDoubleClickListener((GameScreen) mainActivity, 
				gameScreenController);
		cardClickListener = new NineCardClickListener(gameScreenController);
		cardFocusListener = new CardFocusListener();
		// initViews must come before onStartActivity; the flag passed is false.
		gameScreenController.initViews(false);
		gameScreenController.onStartActivity();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "onConfigurationChanged");
		try {
		
			if (mainView != null) {
				// Rebuilds the screen menu for the new orientation, which also swaps which grid
				// view is visible.
				initScreenMenu(newConfig.orientation);
				adBanner.initAdView(newConfig.orientation);
				gameScreenController.onConfigurationChanged();
				
				/*
				 * In landscape mode the upper players' table is shifted up
				 */
				int margin = 0;
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Converts the negative dip margin to pixels; for example -30 × 2.0 gives -60,
					// which pulls the upper players' table up by 60 px. In portrait the margin
					// stays 0.
					margin = Math.round(PLAYER_EW_CONT_MARGIN * density);
				}
				((ViewGroup.MarginLayoutParams)mainView.findViewById(R.id.nordTablePlaers).getLayoutParams()).setMargins(0, margin, 0, 0);

			}
		} catch (Throwable ex) {
			// Any failure during re-layout is logged and swallowed, so
			// super.onConfigurationChanged still runs.
			Log.e(TAG, "onConfigurationChanged error", ex);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		// Cancels any touch gesture in progress so that a drag does not survive the pause.
		cardTouchListener.onCancel();
	}
	
	/**
	 * Sets up the screen menu for the given orientation.
	 * 
	 * @param orientation screen orientation
	 */
	private void initScreenMenu(int orientation) {
		// Hides the previously shown grid and detaches its adapter, so only one orientation's menu
		// is active.
		if (screenMenuGridWiew != null) {
			screenMenuGridWiew.setVisibility(View.GONE);
				screenMenuGridWiew.setAdapter(null);
		}
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait and landscape each have their own grid in the layout; a fresh adapter and
			// click listener are attached on every call.
			screenMenuGridWiew = (GridView)mainView.findViewById(R.id.portraitScreenMenuCont);
		} else {
			screenMenuGridWiew = (GridView)mainView.findViewById(R.id.lendscapeScreenMenuCont);
		}
		MenuAdapter menuAdapter = new MenuAdapter(mainActivity, gameScreenController.getScreenMenuItems(), R.layout.grid_item_icon_text);
		screenMenuGridWiew.setAdapter(menuAdapter);

		screenMenuGridWiew.setOnItemClickListener(new ScreenMenuItemClickListener(gameScreenController));
		menuAdapter.areAllItemsEnabled();
		screenMenuGridWiew.setVisibility(View.VISIBLE);
		//Do I need it?
		gameScreenController.refreshScreenMenuButton();
	}

	@Override
	public Map<Integer, CardContainer> getCardContainers() {
		// Returns the live map; each fill clears and repopulates it, so callers should not keep
		// entries across fills.
		return cardContainers;
	}

	@Override
	public Object getScreen() {
		// The activity is the screen object handed to callers.
		return mainActivity;
	}

	@Override
	public ViewGroup getMainView() {
		return mainView;
	}

	@Override
	public GridView getScreenMenu() {
		return this.screenMenuGridWiew;
	}
	
	@Override
	public Ad getAd() {
		return adBanner;
	}
	
	@Override
	public Collection<Ad> getAds() {
		// Returns null; the single banner is exposed through getAd instead.
		return null;
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener() {
		return cardDoubleClickListener;
	}
	
	/**
	 * Rebuilds the card containers from the given smarts.
	 */
	private final class FillCardContainer implements Runnable {
		
		/**
		 * Set by fillCardContainerOnUiThread before the task is posted; each smart yields at most
		 * one container.
		 */
		private Collection<Smart> smarts;
		/**
		 * Table whose columns 0–2 hold the three opponent slots; run collapses them all, and
		 * getCardContainer uncollapses the ones in use.
		 */
		private TableLayout tostContPlayer_1_3;
		/**
		 * Read from the game config at the start of each run and used to build the blank-card
		 * image names.
		 */
		private int designDeck = 0;
		
		/**
		 * Called after run finishes, whether the rebuild succeeded or failed.
		 */
		private Runnable drawCompletedAction;
		
		public void setSmarts(Collection<Smart> smarts) {
			this.smarts = smarts;
		}
		
		public void setDrawCompletedAction(Runnable runnable) {
			this.drawCompletedAction = runnable;
		}

		@Override
		public void run() {
			// Sums the child views of the new containers, for the log line at the end of the
			// rebuild.
			int childCount = 0;
			View movedView;
			Log.v(TAG, "FillCardContainer run");
			try {
				designDeck = gameScreenController.getGameConfig().getDesignDeck();
				movedView = mainView.findViewWithTag("movedView");
				if (movedView != null) {
					mainView.removeView(movedView);
					if (App.i().DEBUG) Log.d(TAG, "remove movedView");
				}
				
				// findViewWithTag returns only one match, so the loop repeats until no view tagged
				// flyView is left.
				movedView = mainView.findViewWithTag("flyView");
				while (movedView != null) {
					mainView.removeView(movedView);
					movedView = mainView.findViewWithTag("flyView");
					if (App.i().DEBUG) Log.d(TAG, "remove flyView");
				}
				
				// Old containers are released and emptied before the map is cleared, so no stale
				// views stay attached.
				for (CardContainer cardContainer : cardContainers.values()) {
					cardContainer.release();
					cardContainer.removeAll();
				}
				cardContainers.clear();
				
				// All opponent panels start hidden; getCardContainer shows only those whose column
				// belongs to a present player.
				mainView.findViewById(R.id.contPlayer_1).setVisibility(View.GONE);
				mainView.findViewById(R.id.contPlayer_2).setVisibility(View.GONE);
				mainView.findViewById(R.id.contPlayer_3).setVisibility(View.GONE);
				
				tostContPlayer_1_3 = (TableLayout)mainView.findViewById(R.id.tostContPlayer_1_3);
				tostContPlayer_1_3.setColumnCollapsed(0, true);
				tostContPlayer_1_3.setColumnCollapsed(1, true);
				tostContPlayer_1_3.setColumnCollapsed(2, true);
				
				// Wraps the central table layout; home containers are taken from its children by
				// column index.
				CardContainerCenterDurak centC = new CardContainerCenterDurak(
						(RelativeLayout)mainView.findViewById(R.id.homeCardsCont));
				
				CardContainer cardContainer;
				for (Smart smart : smarts) {
					cardContainer = getCardContainer(smart, centC);
					if (cardContainer != null) {
						// The blank placeholder is shown only while the smart's blank card has
						// FLAG_VIS set.
						cardContainer.getBlankView().setVisibility(smart.getBlankCard().isAttr(Card.FLAG_VIS) ? View.VISIBLE : View.INVISIBLE);
						cardContainers.put(smart.getId(), cardContainer);
						// The container receives a copy of the smart's card list, so later changes
						// to the smart's own list do not reach it.
						cardContainer.addCards(new ArrayList<Card>(smart.getCards()), 
								true);
						childCount += cardContainer.getChildCount();
					}
				}
				
				// Link each defending home container to the attacking one
				for (Smart smart : smarts) {
					// Links each home (table) container whose attack smart differs from itself to
					// the attack container. Both are cast to CardContainerHomeDurak, so home
					// smarts must have produced that type.
					if (smart.getName() == GameManager.SMART_NAME_HOME) {
						DurakSmart durakSmart = (DurakSmart) smart;
						int attackSmartId = durakSmart.getAttackHomeSmart().getId(); 
						if (durakSmart.getId() != attackSmartId) {
							CardContainerHomeDurak atackCont = 
									(CardContainerHomeDurak) cardContainers.get(attackSmartId);
							CardContainerHomeDurak thisCont = 
									(CardContainerHomeDurak) cardContainers.get(durakSmart.getId());
							thisCont.setRelativeContainer(atackCont);
						}
					}
				}
				Log.v(TAG, "FillCardContainer run ChildCount=" + childCount);
			} catch (Throwable ex) {
				Log.e(TAG, "FillCardContainer error", ex);
				// On any failure the game manager is rebuilt and a new game is started, instead of
				// the screen being left half-built.
				gameScreenController.initGameManager();
				gameScreenController.startGame(GameManager.START_TYPE_NEW);
			}
			if (drawCompletedAction != null) {
				drawCompletedAction.run();
			}	
		}
		
		public CardContainer getCardContainer(Smart smart, CardContainerCenter centC) {
			RelativeLayout cardsCont;
			ImageView blankView;
			Card blankCard;
			CardContainerImp cardContainer = null;
			// Opponent hand: column N uses the views named cardsContPlayer_N and contPlayer_N and
			// uncollapses table column N-1. For example, column 2 uses cardsContPlayer_2 and table
			// column 1.
			if ((smart.getName() == GameManager.SMART_NAME_PLAYER)&&(smart.getColumn() != 0)) {
				// opponent's hand
				cardsCont = (RelativeLayout)mainView.findViewById(getCardsContPlayerId(smart.getColumn()));
				mainView.findViewById(getContPlayerId(smart.getColumn())).setVisibility(View.VISIBLE);
				tostContPlayer_1_3.setColumnCollapsed(smart.getColumn() - 1, false);
				blankCard = smart.getBlankCard();
				// Child 0 of each cards layout is the blank placeholder; the card and the view are
				// tagged with each other so either can be found from the other.
				blankView = (ImageView)cardsCont.getChildAt(0); 
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				cardContainer = new CardContainerNord(cardsCont);
				cardContainer.setBlankView(blankView, 
						PackOfCards.createBlankImageName("blankcard", designDeck), 
						"blankcard");
				cardContainer.removeAll();
			}
			else if ((smart.getName() == GameManager.SMART_NAME_PLAYER)&&(smart.getColumn() == 0)) {
				// own hand
				cardsCont = (RelativeLayout)mainView.findViewById(getCardsContPlayerId(smart.getColumn()));
				blankCard = smart.getBlankCard();
				blankView = (ImageView)cardsCont.getChildAt(0); 
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				// Only the player's own hand gets the focus, touch and click listeners, so only
				// those cards react to input.
				cardContainer = new CardContainerSouth(cardsCont);
				((CardContainerSouth)cardContainer).setCardFocusListener(cardFocusListener);
				((CardContainerSouth)cardContainer).setCardTouchListener(cardTouchListener);
				((CardContainerSouth)cardContainer).setCardClickListener(cardClickListener);
				cardContainer.setBlankView(blankView, 
						PackOfCards.createBlankImageName("blankcard", designDeck), 
						"blankcard");
				cardContainer.removeAll();
				cardContainer.setImgBgCardResId(R.drawable.bg_card);
			}
			else if (smart.getName() == GameManager.SMART_NAME_HOME) {
				// table cards
				RelativeLayout centralCont = centC.getLayout();
				// Home containers are picked by column from the central layout's children, so
				// column 0 maps to the first child.
				cardsCont = (RelativeLayout)centralCont.getChildAt(smart.getColumn());
				blankCard = smart.getBlankCard();
				blankView = (ImageView)cardsCont.getChildAt(0); 
				blankView.setAdjustViewBounds(false);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				cardContainer = new CardContainerHomeDurak(cardsCont);
				cardContainer.setBlankView(blankView, 
						PackOfCards.createBlankImageName("blankcard", designDeck), 
						"blankcard");
				cardContainer.removeAll();
				// Registers this home slot's blank view with the central container wrapper.
				centC.setBlankView(blankView);
			}
			else if (smart.getName() == DurakGameManager.SMART_NAME_DECK) {
				// deck
				cardsCont = (RelativeLayout)mainView.findViewById(R.id.deckCardsCont);
				blankCard = smart.getBlankCard();
				blankView = (ImageView)cardsCont.getChildAt(0); 
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				cardContainer = new CardContainerDeckDurak(cardsCont);
				cardContainer.setBlankView(blankView,
						PackOfCards.createBlankImageName("blankcard", designDeck), 
						"blankcard");
				 cardContainer.removeAll();
				cardContainer.setImgBgCardResId(R.drawable.bg_card);
			}
			else if (smart.getName() == DurakGameManager.SMART_NAME_TRASH) {
				// discard pile
				cardsCont = (RelativeLayout)mainView.findViewById(R.id.trashCards);
				blankCard = smart.getBlankCard();
				blankView = (ImageView)cardsCont.getChildAt(0); 
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				cardContainer = new CardContainerTrick(cardsCont);
				cardContainer.setBlankView(blankView,
						PackOfCards.createBlankImageName("blankcard", designDeck), 
						"blankcard");
	            cardContainer.removeAll();
				cardContainer.setImgBgCardResId(R.drawable.bg_card);
			}
			// Returns null for any smart name not handled above; run then skips that smart and
			// does not store it in the map.
			return cardContainer;
		}
		
		private int getCardsContPlayerId(int numColumn) {
			// Resolves the view id by name at runtime; getIdentifier returns 0 when no id of that
			// name exists.
			int resId = mainActivity.getResources().getIdentifier("cardsContPlayer_" + numColumn, 
					"id",
					mainActivity.getPackageName());
			return resId;
		}
		
		private int getContPlayerId(int numColumn) {
			int resId = mainActivity.getResources().getIdentifier("contPlayer_" + numColumn, 
					"id",
					mainActivity.getPackageName());
			return resId;
		}
	}

	/**
	 * Fills the card containers on the UI thread.
	 */
	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction) { 
		// A new task is created per call, so overlapping fill requests do not share smarts or
		// callbacks.
		FillCardContainer fillCardContainer = new FillCardContainer();
		fillCardContainer.setSmarts(smarts);
		fillCardContainer.setDrawCompletedAction(drawCompletedAction);
		this.runOnUiThread(fillCardContainer);
	}
	
    private final class SetEnableUndoRedoUiTask implements Runnable {
				
        boolean enableUndo;
        boolean enableRedo;

        @Override
        public void run() {
            // Relies on initScreenMenu having set a MenuAdapter on the current grid.
            MenuAdapter menuAdapter = (MenuAdapter) screenMenuGridWiew
                    .getAdapter();
            menuAdapter.getItemOnId(GameScreenController.SCR_MENU_UNDO_ID).setEnable(
                    enableUndo);
            menuAdapter.getItemOnId(GameScreenController.SCR_MENU_REDO_ID).setEnable(
                    enableRedo);
            // Redraws the grid items so the new enabled states become visible.
            screenMenuGridWiew.invalidateViews();
        }
    }

	/**
	 * Enables or disables the undo and redo menu items on the UI thread.
	 */
	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
        setEnableUndoRedoUiTask.enableUndo = enableUndo;
        setEnableUndoRedoUiTask.enableRedo = enableRedo;
	    // The flags are written before posting so that the queued run reads them.
	    runOnUiThread(setEnableUndoRedoUiTask);
	}
	
	@Override
	public void lockScreen(boolean lock) {
		Log.v(TAG, "lockScreen " + lock);
		// Locks or unlocks all three input listeners together, so no card input slips through
		// while the screen is locked.
		cardTouchListener.setLockTouch(lock);
		cardClickListener.setLockTouch(lock);
		cardDoubleClickListener.setLockTouch(lock);
	}

	@Override
	public void setBackground(Drawable drawable) {
		
	}

	@Override
	public void onCustomDialog(boolean isShow) {
		
	}

	@Override
	public int getScreenId() {
		// This screen always reports id 0.
		return 0;
	}

	@Override
	public void finish() {
		
	}



}
