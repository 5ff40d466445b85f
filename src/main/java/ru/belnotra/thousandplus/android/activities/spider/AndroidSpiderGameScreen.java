/*
 * Runs the Spider game table as an Android activity and passes lifecycle events, input and UI
 * updates between its views and a SpiderGameScreenController shared across activity instances.
 * onCreate reuses the controller stored under the Spider game id, or creates and registers one,
 * then points it and the display manager at this instance. It builds the views and the ad banner,
 * then runs the orientation setup before the card listeners are built and the controller is
 * started. The controller reaches the views through the *OnUiThread methods, which put their
 * arguments into reused Runnable fields and post them with runOnUiThread. In landscape the
 * home-cards panel slides in and out through OpenCardBarUiTask, and in portrait it stays visible.
 */
package ru.belnotra.thousandplus.android.activities.spider;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageButton;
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
import ru.belnotra.cardsdk.android.widget.CardContainerDeckBack;
import ru.belnotra.cardsdk.android.widget.CardContainerHome;
import ru.belnotra.cardsdk.android.widget.CardContainerImp;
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
import ru.belnotra.thousandplus.android.controller.SpiderGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.spider.SpiderGameManager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.SpiderGameScreen;

public final class AndroidSpiderGameScreen extends Activity implements SpiderGameScreen {

	private static final String TAG = "AndroidSpiderlGameScreen";

	private Controller controller;

	/**
	 * Handed out as the live map by getCardContainers; nothing in this class puts entries into it.
	 */
	private HashMap<Integer, CardContainer> cardContainers = new HashMap<Integer, CardContainer>();

	private ViewGroup mainView;

	private TextView countMovesView;

	private TextView scoreView;

	private ViewGroup cardsColumnRow;

	private ViewGroup homeCardsCont;

	private GridView screenMenuGridWiew;

	private ImageButton openBarButton;

	private CardTouchListener cardTouchListener;

	private CardClickListener cardClickListener;

	private CardFocusListener cardFocusListener;

	private SpiderGameScreenController gameScreenController;

	private AndroidDisplayManager dm;

	/**
	 * Built in onCreate before onConfigurationChanged is first called, because the landscape
	 * branch of initScreenMenu posts this task.
	 */
	private OpenCardBarUiTask openCardBar;

	/**
	 * These three tasks are reused for every request, so each call overwrites their fields; if two
	 * calls arrive before the UI thread runs the task, only the later values are shown.
	 */
	private SetCountMovesTextUiTask setCountMovesTextUiTask = new SetCountMovesTextUiTask();

	private SetScoreTextUiTask setScoreTextUiTask = new SetScoreTextUiTask();

	private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();

	private DeckClickListener deckClickListener = new DeckClickListener();

	private AdBanner adBanner;

	/**
	 * Last orientation seen by onConfigurationChanged; the bar task and its timer read it to tell
	 * portrait from landscape.
	 */
	private int orientation;

	private GameConfig gameConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.i().setupDisplay(getWindowManager().getDefaultDisplay());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		controller = AndroidController.getInstance();
		// The controller outlives the activity, so a recreated activity picks up the same game
		// state instead of starting over.
		gameScreenController = (SpiderGameScreenController) controller
				.getGameScreenController(AndroidController.GAME_ID_SPIDER);
		if (gameScreenController == null) {
			gameScreenController = new SpiderGameScreenController(controller,
					this);
			controller.putGameScreenController(AndroidController.GAME_ID_SPIDER,
					gameScreenController);
		}
		controller.release(4);
		// Points the controller at this instance so its UI calls reach the current views.
		gameScreenController.setSpiderGameScreen(this);
		dm = (AndroidDisplayManager) controller.getDisplayManager();
		dm.setCurrentScreen(this);
		gameConfig = gameScreenController.getGameConfig();

		openCardBar = new OpenCardBarUiTask();

		setContentView(R.layout.spider_game_screen);

		mainView = (ViewGroup) findViewById(R.id.view_game_screen);

		countMovesView = (TextView) findViewById(R.id.countMove_text);

		scoreView = (TextView) findViewById(R.id.score_text);

		cardsColumnRow = (ViewGroup) findViewById(R.id.cardColumnRow);

		homeCardsCont = (ViewGroup) findViewById(R.id.home_cards);

		openBarButton = (ImageButton) findViewById(R.id.openBarButton);
		openBarButton.setOnClickListener(openCardBar);

		String adunitid = getResources().getString(R.string.adunitid_spider_game);
		adBanner = new AdBanner(controller, this, adunitid, R.id.contAd, R.id.contAdDown);

		// Runs the orientation setup by hand so the menu grid, bar button and ad view match the
		// starting orientation; it needs setContentView, openCardBar and adBanner to exist
		// already.
		onConfigurationChanged(getResources().getConfiguration());

		cardTouchListener = new CardTouchListener(AndroidSpiderGameScreen.this,
				gameScreenController);
		cardClickListener = new CardClickListener(gameScreenController);
		cardFocusListener = new CardFocusListener();

		// Create and then start, in that order, once the listeners exist.
		gameScreenController.onCreateActivity();

		gameScreenController.onStartActivity();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The display manager may return null for an id it does not build, and then the platform
		// default is used; only dialogs from the display manager get the dismiss listener.
		if (dm != null) dialog = dm.createDialog(id, this);
		if (dialog != null) {
			dialog.setOnDismissListener(new DismissDialogListener(id));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (App.i().DEBUG)
			Log.d(TAG, "onWindowFocusChanged " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		gameScreenController.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Reapplied on every resume so a changed orientation setting takes effect when the player
		// comes back.
		setRequestedOrientation(gameConfig.getOrientation());
		gameScreenController.onResumeActivity();
		// Re-registers this activity with the display manager and controller on every resume, as
		// onCreate does.
		dm.setCurrentScreen(this);
		gameScreenController.setSpiderGameScreen(this);
		AppearenceScreen.setBgGame(this, gameScreenController);

		Ad ad = getAd();
		if (ad != null) {
			int currentOrientation = getResources().getConfiguration().orientation;
			// The ad view is rebuilt only when its orientation differs from the current one.
			if (currentOrientation != ad.getOrientation()) {
				ad.initAdView(currentOrientation);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		orientation = newConfig.orientation;

		// Errors are logged and swallowed so that super.onConfigurationChanged, which Android
		// requires, still runs.
		try {
			initScreenMenu(newConfig.orientation);
			adBanner.initAdView(newConfig.orientation);
			gameScreenController.onConfigurationChanged();
		} catch (Throwable t) {
			Log.e(TAG, "onConfigurationChanged error", t);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides the grid used before, then takes downGrid for portrait and rightGrid for any other
	 * orientation and gives it a fresh adapter. For example, rotating to landscape hides downGrid,
	 * shows rightGrid and the bar button, and posts a close request for the home panel.
	 */
	private void initScreenMenu(int orientation) {
		if (screenMenuGridWiew != null) screenMenuGridWiew.setVisibility(View.GONE);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenMenuGridWiew = (GridView) findViewById(R.id.downGrid);
			openBarButton.setVisibility(View.GONE);
			homeCardsCont.setVisibility(View.VISIBLE);
		} else {
			screenMenuGridWiew = (GridView) findViewById(R.id.rightGrid);
			openBarButton.setVisibility(View.VISIBLE);
			// With opened false and the panel visible, the bar task slides the panel out and sets
			// it to GONE when the slide ends.
			openCardsBarOnUiThread(false, null);
		}
		MenuAdapter gridAdapter = new MenuAdapter(this,
				gameScreenController.getScreenMenuItems(),
				R.layout.grid_item_icon_text);
		screenMenuGridWiew.setAdapter(gridAdapter);
		screenMenuGridWiew
				.setOnItemClickListener(new ScreenMenuItemClickListener(gameScreenController));
		screenMenuGridWiew.getAdapter().areAllItemsEnabled();
		screenMenuGridWiew.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		// The Menu key opens the controller's list menu; every other key goes to default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			gameScreenController.showListMenu();
			break;
		default:
			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		// Saves before super.finish so the state is stored while the activity is still valid.
		gameScreenController.saveGame();
		super.finish();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		// Drops any touch in progress before the controller pauses.
		cardTouchListener.onCancel();
		gameScreenController.onPauseActivity();

	}

	@Override
	protected void onDestroy() {
		adBanner.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState");
		gameScreenController.saveGame();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");
		controller.release(4);
		super.onLowMemory();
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
	public Ad getAd() {
		return adBanner;
	}

	/**
	 * Only the single banner from getAd is offered; this returns null, not a collection.
	 */
	@Override
	public Collection<Ad> getAds() {
		return null;
	}

	@Override
	public CardDoubleClickListener getCardDoubleClickListener() {
		return null;
	}

	@Override
	public void setBackground(Drawable background) {
		mainView.setBackgroundDrawable(background);
	}

	@Override
	public void onCustomDialog(boolean create) {
	}

	@Override
	public void fillCardContainerOnUiThread(Collection<Smart> smart,
			Runnable action) {
		// A new task is made for every call, unlike the reused tasks, so each fill keeps its own
		// smarts and action.
		FillCardContainer fcc = new FillCardContainer(gameScreenController,
				smart, action, cardsColumnRow);
		runOnUiThread(fcc);
	}

	@Override
	public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
		setEnableUndoRedoUiTask.enableUndo=enableUndo;
		setEnableUndoRedoUiTask.enableRedo=enableRedo;
		runOnUiThread(setEnableUndoRedoUiTask);
	}

	@Override
	public void lockScreen(boolean lock) {
		if (App.i().DEBUG) Log.v(TAG, "lockScreen " + lock);
		// Only the card touch and click listeners are locked; the open-bar button checks
		// isLockScreen on its own, and the deck click listener is not locked here.
		cardTouchListener.setLockTouch(lock);
		cardClickListener.setLockTouch(lock);
	}

	@Override
	public Object getScreen() {
		return this;
	}

	@Override
	public int getScreenId() {
		return AndroidController.SPIDER_GAME_PAGER_SCREEN_ID;
	}

	@Override
	public void setScoreOnUiThread(String scoreString) {
		setScoreTextUiTask.scoreText = scoreString;
		runOnUiThread(setScoreTextUiTask);
	}

	@Override
	public void setCountMoveOnUiThread(String countMoveString) {
		setCountMovesTextUiTask.countMovesText = countMoveString;
		runOnUiThread(setCountMovesTextUiTask);
	}

	@Override
	public void openCardsBarOnUiThread(boolean opened, Runnable action) {
		// A request made before an earlier one has finished replaces that request's pending
		// action.
		openCardBar.opened = opened;
		openCardBar.drawCompletedAction = action;
		runOnUiThread(openCardBar);
	}

	/**
	 * Maps each Smart to a view container by its name: the deck, a home cell or a table column; a
	 * Smart whose name matches none of the three gets null.
	 */
	private final class FillCardContainer extends FillCardContainerUiTask {
		public FillCardContainer(GameScreenController gameScreenController,
				Collection<Smart> smart, Runnable action,
				ViewGroup cardsColumnRow) {
			super(gameScreenController, smart, action, cardsColumnRow);
		}

		@Override
		public CardContainer getCardContainer(Smart smart,
				IntersectObject intersectObject) {
			CardContainer cardContainer = null;
			if (smart.getName() == SpiderGameManager.DECK) {
				RelativeLayout cardsCont = (RelativeLayout) mainView
						.findViewById(R.id.deck);
				// The blank view is the first child of the container; card and view tag each other
				// so either can be found from the other.
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				// Taps on the blank deck view go to the controller's deckClick.
				blankView.setOnClickListener(deckClickListener);
				Card blankCard = smart.getBlankCard();
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				CardContainerDeckBack cc = new CardContainerDeckBack(cardsCont);
				cardContainer = cc;
				String blankName = "blankcard";
				String blankBackImg = PackOfCards.createBlankImageName(
						blankName, getDesignDeck());
				cc.setBlankView(blankView, blankBackImg, blankName);
				// Cleared after the blank view is set so the container starts with no cards.
				cc.removeAll();
				cc.setIntersectObject(intersectObject);

			} else if (smart.getName() == SpiderGameManager.HOME) {
				TableLayout tableCards = (TableLayout) mainView
						.findViewById(R.id.store_cards);
				TableRow upRowCards = (TableRow) tableCards.getChildAt(0);
				// getColumn picks a cell in the first row of store_cards, so it must be below that
				// row's cell count.
				RelativeLayout cardsCont = (RelativeLayout) upRowCards
						.getVirtualChildAt(smart.getColumn());
				Card blankCard = smart.getBlankCard();
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				CardContainerHome ch = new CardContainerHome(cardsCont);
				cardContainer = ch;
				String blankName = "blankcard";
				String blankBackImg = PackOfCards.createBlankImageName(blankName, getDesignDeck());
				ch.setBlankView(blankView, blankBackImg, blankName);
				ch.removeAll();
				ch.setIntersectObject(intersectObject);
				ch.setImgBgCardResId(R.drawable.bg_card);
			} else if (smart.getName() == SpiderGameManager.COLUMN) {
				TableLayout tableCards = (TableLayout) mainView
						.findViewById(R.id.table_cards);
				TableRow downRowCards = (TableRow) tableCards.getChildAt(0);
				RelativeLayout cardsCont = (RelativeLayout) downRowCards
						.getVirtualChildAt(smart.getColumn());
				Card blankCard = smart.getBlankCard();
				ImageView blankView = (ImageView) cardsCont.getChildAt(0);
				blankCard.setTag(blankView);
				blankView.setTag(blankCard);
				CardContainerImp cc = new CardContainerImp(cardsCont);
				cardContainer = cc;

				// Only column containers get focus, touch and click listeners, so only table cards
				// react to touch.
				cc.setCardFocusListener(cardFocusListener);
				cc.setCardTouchListener(cardTouchListener);
				cc.setCardClickListener(cardClickListener);

				// Columns use their own blank image base name, while the deck and home cells share
				// blankcard.
				String blankName = "blankcard_p";
				String blankBackImg = PackOfCards.createBlankImageName(
						blankName, getDesignDeck());
				cc.setBlankView(blankView, blankBackImg, blankName);
				cc.removeAll();

				cc.setIntersectObject(intersectObject);
				cc.setImgBgCardResId(R.drawable.bg_card);
			}
			return cardContainer;
		}
	}

	/**
	 * Acts both as the bar button's click listener and as the task posted by
	 * openCardsBarOnUiThread. opened asks to show the panel and keep it open; it is reset to false
	 * after each landscape run, so a plain button tap works as a toggle.
	 */
	private final class OpenCardBarUiTask implements View.OnClickListener, Runnable {

		private boolean opened = false;

		private Runnable drawCompletedAction;

		private OpenBarAnimationListener openBarAnimationListener = new OpenBarAnimationListener();

		private CloseBarAnimationListener closeBarAnimationListener = new CloseBarAnimationListener();

		private CountDownTimer timer;

		@Override
		public void onClick(View v) {
			if (App.i().DEBUG) Log.d(TAG, "OpenBarClickListener onClick");
			if (gameScreenController.isLockScreen()) return;
			run();
		}

		@Override
		public void run() {
			// In portrait the panel is always shown, so the action runs at once.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// ничего не делаем
				if (drawCompletedAction != null) drawCompletedAction.run();
				drawCompletedAction = null;
			} else {
				Resources res = getResources();
				Animation am;
				// Landscape has three cases: panel visible and not asked to open slides out;
				// visible and asked to open only runs the action; hidden slides in. For example, a
				// tap on a hidden panel starts the auto-close timer and slides in, and a second
				// tap slides it out.
				if (homeCardsCont.getVisibility() == View.VISIBLE && !opened) {
					if (App.i().DEBUG) Log
							.d(TAG, "OpenBarClickListener View.VISIBLE");
					am = AnimationUtils.loadAnimation(
							AndroidSpiderGameScreen.this, R.anim.slide_right);
					am.setAnimationListener(closeBarAnimationListener);
				} else {
					// Any auto-close timer running is cancelled whenever the panel is opened or
					// kept open.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (homeCardsCont.getVisibility() == View.VISIBLE) {
						if (drawCompletedAction != null)
							drawCompletedAction.run();
						drawCompletedAction = null;
						opened = false;
						return;
					}
					// The auto-close timer starts only for a request that did not ask to stay
					// open, such as a button tap; the resource value is used directly as
					// milliseconds, with one-second ticks.
					if (!opened) {
						timer = new BarCountDownTimer(
								res.getInteger(R.integer.def_value_spider_auto_close_bar_count),
								1000).start();
					}

					// Made visible before the animation starts so the slide-in is drawn.
					homeCardsCont.setVisibility(View.VISIBLE);
					am = AnimationUtils.loadAnimation(
							AndroidSpiderGameScreen.this, R.anim.slide_left);
					am.setAnimationListener(openBarAnimationListener);
				}
				am.setDuration(res.getInteger(R.integer.def_value_spider_animation_bar_duration));
				// A delay of 0.5 starts each child half an animation duration after the one
				// before.
				LayoutAnimationController controller = new LayoutAnimationController(
						am, 0.5f);
				homeCardsCont.setLayoutAnimation(controller);
				homeCardsCont.scheduleLayoutAnimation();
				homeCardsCont.invalidate();
				opened = false;
			}
		}

		/**
		 * Auto-close timer: when it ends, it acts like a tap on the button, which does nothing
		 * while the screen is locked.
		 */
		private final class BarCountDownTimer extends CountDownTimer {

			public BarCountDownTimer(long millisInFuture,
					long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Closes only if the screen is still landscape and the panel is still visible.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) return;
				if (homeCardsCont.getVisibility() == View.VISIBLE) {
					OpenCardBarUiTask.this.onClick(null);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {}

		}

		private final class OpenBarAnimationListener implements
				Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The arrow changes only when the slide-in ends; the close listener sets the other
				// arrow.
				openBarButton
						.setImageResource(R.drawable.arrow_right_green);
				// drawCompletedAction runs only after the slide finishes, so callers see the final
				// layout. It is the controller's for one request: it runs once and is dropped, so a
				// later tap or auto-close does not run it again.
				if (drawCompletedAction != null) drawCompletedAction.run();
				drawCompletedAction = null;
			}

		}

		private final class CloseBarAnimationListener implements
				Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				openBarButton.setImageResource(R.drawable.arrow_left_green);
				// Set to GONE only after the slide-out, so the panel stays on screen while it
				// moves.
				homeCardsCont.setVisibility(View.GONE);
				if (drawCompletedAction != null) drawCompletedAction.run();
				drawCompletedAction = null;
			}
		}

	}

	/**
	 * On dismiss, removes the cached dialog so the next showDialog builds it again through
	 * onCreateDialog, then tells the display manager; any error is logged with the id.
	 */
	private final class DismissDialogListener implements DialogInterface.OnDismissListener {

		int id;

		public DismissDialogListener(int resId) {
			id = resId;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.v(TAG, "onDismiss dialog");
			try {
				removeDialog(id);
				dm.onDismissDialog(id);
			} catch (Throwable t) {
				Log.e(TAG, "onDismiss dialog error. id=" + id);
			}
		}
	}

	private final class DeckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			gameScreenController.deckClick();
		}
	}

	/**
	 * Posted by setCountMoveOnUiThread, which sets countMovesText just before posting.
	 */
	private final class SetCountMovesTextUiTask implements Runnable {
		private String countMovesText;

		@Override
		public void run() {
			countMovesView.setText(countMovesText);
		}
	}

	/**
	 * Posted by setScoreOnUiThread, which sets scoreText just before posting.
	 */
	private final class SetScoreTextUiTask implements Runnable {
		private String scoreText;

		@Override
		public void run() {
			scoreView.setText(scoreText);
		}

	}

	/**
	 * Enables or disables the undo and redo items on whichever grid is current, so after a
	 * rotation it changes the new grid's adapter.
	 */
	private final class SetEnableUndoRedoUiTask implements Runnable {

		boolean enableUndo;
		boolean enableRedo;

		@Override
		public void run() {
			MenuAdapter menuAdapter = (MenuAdapter) screenMenuGridWiew
					.getAdapter();
			// menu item ids: 2 is undo, 3 is redo
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_UNDO_ID).setEnable(enableUndo);
			menuAdapter.getItemOnId(GameScreenController.SCR_MENU_REDO_ID).setEnable(enableRedo);
			// Redraws the grid's item views so the new enable state shows.
			screenMenuGridWiew.invalidateViews();
		}

	}

}
