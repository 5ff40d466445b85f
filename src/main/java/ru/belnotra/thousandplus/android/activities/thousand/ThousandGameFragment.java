/*
 * Hosts the Thousand card-game screen as an Android fragment. It gets the game-screen controller
 * from the AndroidController singleton, inflates the layout, builds the menu grid and ad banner
 * for the current orientation, and creates the card listeners once the activity exists. The
 * controller then drives the display through fillCardContainerOnUiThread and
 * setEnableUndoRedoOnUiThread. Each of these writes its arguments into one reused Runnable and
 * posts it to the UI thread, so a second call made before the first has run overwrites the first
 * call's arguments. lockScreen and onPause rely on the listeners that onActivityCreated creates.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardClickListener;
import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardContainerHome;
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
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.thousand.ThousandGameManager;
import ru.belnotra.thousandplus.android.widget.CardContainerEastWest;
import ru.belnotra.thousandplus.android.widget.CardContainerSouth;
import ru.belnotra.thousandplus.android.widget.CardContainerTrick;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.NineCardClickListener;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.IThousandGameFragment;

/**
 * The controller uses this fragment to post UI work and to read the card containers and main view;
 * the host activity is cast to GameScreen in onActivityCreated, so it must implement that
 * interface.
 */
public final class ThousandGameFragment extends Fragment implements IThousandGameFragment {

	private static final String TAG = "ThousandGameFragment";

	/**
	 * Set in onAttach and used for UI-thread posting, resources, getScreen and as the GameScreen
	 * passed to the touch listeners.
	 */
	private Activity mainActivity;

	private ViewGroup mainView;
	/**
	 * Keyed by Smart id; FillCardContainer empties and refills it on every run, and
	 * getCardContainers returns this same live map.
	 */
	private HashMap<Integer, CardContainer> cardContainers = new HashMap<Integer, CardContainer>();
	/**
	 * Single instances reused on every call; their fields are overwritten just before each post to
	 * the UI thread.
	 */
	private FillCardContainer fillCardContainer = new FillCardContainer();
	private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();

	/**
	 * Points at whichever grid initScreenMenu picked for the current orientation, so
	 * SetEnableUndoRedoUiTask always updates the visible menu.
	 */
	private GridView screenMenuGridWiew;

	private Controller controller;
	private ThousandGameScreenController gameScreenController;

	private CardTouchListener cardTouchListener;
	private CardDoubleClickListener cardDoubleClickListener;
	private CardClickListener cardClickListener;
	private CardFocusListener cardFocusListener;

	private AdBanner adBanner;

	public ThousandGameFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach");
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		controller = AndroidController.getInstance();
		// The cast assumes the controller registered under GAME_ID_THOUSAND is a
		// ThousandGameScreenController.
		gameScreenController = (ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
	}

	@Override
	public void runOnUiThread(Runnable task) {
		mainActivity.runOnUiThread(task);
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener() {
		return cardDoubleClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// If the lookup in onCreate gave null, it is repeated here because everything below
		// dereferences gameScreenController.
		if (gameScreenController == null) {
			controller = AndroidController.getInstance();
			gameScreenController = (ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
		}

		View view = inflater.inflate(R.layout.thousand_game_screen, container, false);
		mainView = (ViewGroup) view.findViewById(R.id.view_game_screen);

		String adunitid = mainActivity.getResources().getString(R.string.adunitid_thousand_game);
		adBanner = new AdBanner(controller, this, adunitid, R.id.adsCont, R.id.adsCont);
		// Called by hand to build the menu grid and ad view for the starting orientation; it must
		// follow the assignment of mainView and adBanner, because it does nothing while mainView
		// is null and then uses adBanner.
		onConfigurationChanged(this.getResources().getConfiguration());
		AppearenceScreen.setBgGame(mainActivity, gameScreenController);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		if (gameScreenController == null) {
			controller = AndroidController.getInstance();
			gameScreenController = (ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
		}

		// The listeners exist only from this point on; lockScreen, onPause and the south container
		// built in FillCardContainer read them, so earlier calls would see null.
		cardTouchListener = new CardTouchListener((GameScreen) mainActivity, gameScreenController);
		cardDoubleClickListener = new CardDoubleClickListener((GameScreen) mainActivity, gameScreenController);
		cardClickListener = new NineCardClickListener(gameScreenController);
		cardFocusListener = new CardFocusListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "onConfigurationChanged");
		try {
			// mainView stays null until onCreateView runs, so an earlier change reaches only
			// super; errors are logged and swallowed so that super is still called.
			if (mainView != null) {
				initScreenMenu(newConfig.orientation);
				adBanner.initAdView(newConfig.orientation);
				gameScreenController.onConfigurationChanged();
			}
		} catch (Throwable t) {
			Log.e(TAG, "onConfigurationChanged error", t);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initScreenMenu(int orientation) {
		// The previous grid is hidden and detached from its adapter, so after a rotation only the
		// grid for the new orientation shows a menu.
		if (screenMenuGridWiew != null) {
			screenMenuGridWiew.setVisibility(View.GONE);
			screenMenuGridWiew.setAdapter(null);
		}

		// Portrait uses downGrid; every other orientation value, undefined included, uses
		// rightGrid.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenMenuGridWiew = (GridView) mainView.findViewById(R.id.downGrid);
		} else {
			screenMenuGridWiew = (GridView) mainView.findViewById(R.id.rightGrid);
		}

		MenuAdapter menuAdapter = new MenuAdapter(mainActivity, gameScreenController.getScreenMenuItems(), R.layout.grid_item_icon_text);
		screenMenuGridWiew.setAdapter(menuAdapter);

		screenMenuGridWiew.setOnItemClickListener(new ScreenMenuItemClickListener(gameScreenController));
		screenMenuGridWiew.getAdapter().areAllItemsEnabled();
		screenMenuGridWiew.setVisibility(View.VISIBLE);
	}

	@Override
	public void lockScreen(boolean lock) {
		// Only these three listeners carry a lock; the focus listener is left as is.
		cardTouchListener.setLockTouch(lock);
		cardClickListener.setLockTouch(lock);
		cardDoubleClickListener.setLockTouch(lock);
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
	}

	@Override
	public void onDestroy() {
		adBanner.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		// Cancels any card touch in progress so it does not outlive the pause.
		cardTouchListener.onCancel();
	}

	@Override
	public Object getScreen() {
		return mainActivity;
	}

	@Override
	public int getScreenId() {
		return AndroidController.THOUSAND_SCREEN_ID;
	}

	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction) {
		fillCardContainer.setSmarts(smarts);
		fillCardContainer.setDrawCompletedAction(drawCompletedAction);
		runOnUiThread(fillCardContainer);
	}

	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
		// Same shared-instance rule as the fill task: the latest flags win if several calls are
		// made before the task runs.
		setEnableUndoRedoUiTask.enableUndo = enableUndo;
		setEnableUndoRedoUiTask.enableRedo = enableRedo;
		runOnUiThread(setEnableUndoRedoUiTask);
	}

	@Override
	public Map<Integer, CardContainer> getCardContainers() {
		return cardContainers;
	}

	@Override
	public ViewGroup getMainView() {
		return mainView;
	}

	@Override
	public void setBackground(Drawable drawable) {
	}

	@Override
	public Ad getAd() {
		return adBanner;
	}

	@Override
	public Collection<Ad> getAds() {
		return null;
	}

	@Override
	public ViewPager getPager() {
		return null;
	}

	@Override
	public void onCustomDialog(boolean show) {
	}

	/**
	 * Rebuilds every card container from the given smarts on the UI thread, using getCardContainer
	 * to pick each container's type and layout.
	 */
	private final class FillCardContainer implements Runnable {

		private Runnable drawCompletedAction;
		private Collection<Smart> smarts;
		/**
		 * Re-read at the start of each run so the blank-card images follow the current deck design
		 * from the game config.
		 */
		private int designDeck = 0;

		public FillCardContainer() {

		}

		public void setSmarts(Collection<Smart> smarts) {
			this.smarts = smarts;
		}

		public void setDrawCompletedAction(Runnable drawCompletedAction) {
			this.drawCompletedAction = drawCompletedAction;
		}

		@Override
		public void run() {
			Log.v(TAG, "FillCardContainer run");
			designDeck = gameScreenController.getGameConfig().getDesignDeck();

			// Views tagged movedView or flyView are removed before redrawing so they are not left
			// over the new card layout.
			View movedView = mainView.findViewWithTag("movedView");
			if (movedView != null) {
				mainView.removeView(movedView);
				Log.d(TAG, "remove movedView");
			}

			View flyView = mainView.findViewWithTag("flyView");
			if (flyView != null) {
				mainView.removeView(flyView);
				if (App.i().DEBUG)
					Log.d(TAG, "remove flyView");
			}

			int volCard = 0;
			try {
				// Old containers are released and emptied before the map is cleared, because the
				// new containers wrap the same layout views.
				for (CardContainer cardContainer : cardContainers.values()) {
					cardContainer.release();
					cardContainer.removeAll();
				}

				cardContainers.clear();

				CardContainer cardContainer;
				// A smart whose kind matches no branch gives null and is skipped, so it is neither
				// drawn nor put in the map.
				for (Smart smart : smarts) {
					cardContainer = getCardContainer(smart);
					if (cardContainer != null) {
						// The blank placeholder is visible only when the blank card has FLAG_VIS.
						cardContainer.getBlankView().setVisibility(smart.getBlankCard().isAttr(Card.FLAG_VIS) ? View.VISIBLE : View.INVISIBLE);

						cardContainers.put(smart.getId(), cardContainer);
						// The cards are copied into a new list so the container does not hold the
						// smart's own collection.
						ArrayList<Card> cards = new ArrayList<Card>(smart.getCards());
						cardContainer.addCards(cards, true);
						// volCard only counts child views for the log line below.
						volCard += cardContainer.getChildCount();
					}
				}

				Log.v(TAG, "FillCardContainer run ChildCount=" + volCard);
			} catch (Throwable t) {
				// Any failure while filling restarts the game through initGameManager and
				// startGame(START_TYPE_NEW). The completion action below still runs in both cases.
				Log.e(TAG, "FillCardContainer error", t);
				gameScreenController.initGameManager();
				gameScreenController.startGame(GameManager.START_TYPE_NEW);
			}

			// Reached after a normal fill and after a restart alike, so the caller's continuation
			// always runs.
			if (drawCompletedAction != null) {
				drawCompletedAction.run();
			}
		}

		// Smart name: 1 = player hand, 2 = move area, 4 = trick; column: 0 = south, 1 = west, 2 = east
		public CardContainer getCardContainer(Smart smart) {
			// Each branch finds the layout for the smart's column, takes its first child as the
			// blank placeholder, links the blank card and view through each other's tags, wraps
			// the layout in a kind-specific container, sets its blank image and empties it. For
			// example, a player smart in column 0 uses view_card_players_south with a
			// CardContainerSouth that gets the focus, touch and click listeners and a bg_card
			// background. Columns 1 and 2 get a CardContainerEastWest with no listeners. A player
			// smart in any other column matches neither player branch.
			CardContainerImp result = null;
			RelativeLayout layout = null;
			ImageView blankView = null;
			String imgName = "";

			if (smart.getName() == GameManager.SMART_NAME_PLAYER && (smart.getColumn() == 1 || smart.getColumn() == 2)) {
				layout = (RelativeLayout) mainView.findViewById(getContId(smart.getColumn()));
				Card card = smart.getBlankCard();
				blankView = (ImageView) layout.getChildAt(0);
				card.setTag(blankView);
				blankView.setTag(card);

				result = new CardContainerEastWest(layout);
				imgName = "blankcard";
				result.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, designDeck), imgName);
				result.removeAll();
			} else if (smart.getName() == GameManager.SMART_NAME_PLAYER && smart.getColumn() == 0) {
				layout = (RelativeLayout) mainView.findViewById(getContId(smart.getColumn()));
				Card card = smart.getBlankCard();
				blankView = (ImageView) layout.getChildAt(0);
				card.setTag(blankView);
				blankView.setTag(card);

				CardContainerSouth south = new CardContainerSouth(layout);
				result = south;
				south.setCardFocusListener(cardFocusListener);
				south.setCardTouchListener(cardTouchListener);
				south.setCardClickListener(cardClickListener);
				imgName = "blankcard";
				south.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, designDeck), imgName);
				south.removeAll();

				south.setImgBgCardResId(R.drawable.bg_card);
			} else if (smart.getName() == GameManager.SMART_NAME_HOME) {
				layout = (RelativeLayout) mainView.findViewById(getMoveContId(smart.getColumn()));
				Card card = smart.getBlankCard();
				blankView = (ImageView) layout.getChildAt(0);
				card.setTag(blankView);
				blankView.setTag(card);

				result = new CardContainerHome(layout);
				imgName = "blankcard";
				result.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, designDeck), imgName);
				result.removeAll();
			} else if (smart.getName() == ThousandGameManager.SMART_NAME_TRICK) {
				layout = (RelativeLayout) mainView.findViewById(getTrickContId(smart.getColumn()));
				Card card = smart.getBlankCard();
				blankView = (ImageView) layout.getChildAt(0);
				card.setTag(blankView);
				blankView.setTag(card);

				result = new CardContainerTrick(layout);
				imgName = "blankcard";
				result.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, designDeck), imgName);
				result.removeAll();
			}
			return result;
		}

		/**
		 * Maps column 0, 1 and 2 to the south, west and east hand layouts; any other column
		 * returns 0.
		 */
		int getContId(int numColumn) {
			int contId = 0;
			switch (numColumn) {
			case 0:
				contId = R.id.view_card_players_south;
				break;
			case 1:
				contId = R.id.view_card_players_west;
				break;
			case 2:
				contId = R.id.view_card_players_east;
				break;
			default:
				break;
			}
			return contId;
		}

		/**
		 * Same column mapping as getContId, but for the trick layouts; any other column returns 0.
		 */
		int getTrickContId(int numColumn) {
			int trickContId = 0;
			switch (numColumn) {
			case 0:
				trickContId = R.id.trickCardsPlayer_south;
				break;
			case 1:
				trickContId = R.id.trickCardsPlayer_west;
				break;
			case 2:
				trickContId = R.id.trickCardsPlayer_east;
				break;
			default:
				break;
			}
			return trickContId;
		}

		/**
		 * Same column mapping, for the move layouts used by SMART_NAME_HOME smarts; any other
		 * column returns 0.
		 */
		int getMoveContId(int numColumn) {
			int moveContId = 0;
			switch (numColumn) {
			case 0:
				moveContId = R.id.moveSouthCont;
				break;
			case 1:
				moveContId = R.id.moveWestCont;
				break;
			case 2:
				moveContId = R.id.moveEastCont;
				break;
			default:
				break;
			}
			return moveContId;
		}

	}

	/**
	 * Applies the undo and redo flags written by setEnableUndoRedoOnUiThread to the menu items of
	 * the current grid's adapter; invalidateViews then redraws the items so the new enabled state
	 * shows.
	 */
	private final class SetEnableUndoRedoUiTask implements Runnable {
		boolean enableUndo;
		boolean enableRedo;

		@Override
		public void run() {
			MenuAdapter menuAdapter = (MenuAdapter) screenMenuGridWiew.getAdapter();
			// menu item ids: 2 = undo, 3 = redo
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_UNDO_ID).setEnable(enableUndo);
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_REDO_ID).setEnable(enableRedo);
			screenMenuGridWiew.invalidateViews();
		}
	}

}
