/*
 * Hosts the solitaire game as an Android activity that turns controller requests into view
 * changes. onCreate reuses the solitaire screen controller stored in the shared Controller, or
 * creates and stores one. It registers this activity with that controller and with the display
 * manager, inflates the layout and builds the card listeners. Only then does it report the
 * activity as created and started. Updates to time, score, undo/redo state, card containers and
 * image levels are wrapped in Runnables and posted with runOnUiThread. FillCardContainer maps each
 * Smart to its cell in the layout and wraps that cell in a CardContainer.
 */
package ru.belnotra.thousandplus.android.activities.solitaire;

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
import ru.belnotra.cardsdk.android.widget.CardContainerDeckBack;
import ru.belnotra.cardsdk.android.widget.CardContainerDeckFace;
import ru.belnotra.cardsdk.android.widget.CardContainerHome;
import ru.belnotra.cardsdk.android.widget.CardContainerImp;
import ru.belnotra.cardsdk.android.widget.CardContainerNewDeckBack;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.android.widget.CardFocusListener;
import ru.belnotra.cardsdk.android.widget.CardTouchListener;
import ru.belnotra.cardsdk.android.widget.LockedOnClickListener;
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
import ru.belnotra.thousandplus.android.controller.SolitaireGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.solitaire.DeckSmart;
import ru.belnotra.thousandplus.android.game.solitaire.HomeSmart;
import ru.belnotra.thousandplus.android.game.solitaire.SolitaireGameManager;
import ru.belnotra.thousandplus.android.game.solitaire.SolitaireSmart;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.ScreenMenuItemClickListener;
import ru.belnotra.thousandplus.client.ui.SolitaireGameScreen;

public final class AndroidSolitaireGameScreen extends Activity implements SolitaireGameScreen {

  private static final String TAG = "AndroidSolitaireGameScreen";

  /**
   * Fetched from the Controller under the solitaire game id and created only when none is stored,
   * so a recreated activity keeps working with the same controller object.
   */
  private SolitaireGameScreenController gameScreenController = null;

  private AndroidDisplayManager dm = null;
  private Controller controller = null;

  /**
   * Points to the bottom grid in portrait and the right grid in landscape; initScreenMenu swaps
   * it, and SetEnableUndoRedoUiTask reads whichever grid is current.
   */
  private GridView screenMenuGridWiew = null;

  private TextView timeView;
  private TextView scoreView;
  private TextView scoreTitleView;

  private View timeCont;
  private View scoreCont;

  private ViewGroup cardsColumnRow;
  private ViewGroup mainView;

  private AdBanner adBanner;

  private GameConfig gameConfig = null;

  /**
   * One listener serves the face-down deck; FillCardContainer attaches it both to the deck's blank
   * image and to its container, so a click on either calls clickDeckBack.
   */
  private DackBackClickListener deckBackClickListener = new DackBackClickListener();
  /**
   * Keyed by Smart id; setImageLevel looks containers up here with smart.getId(), and
   * getCardContainers hands out this same map.
   */
  private HashMap<Integer, CardContainer> cardContainers = new HashMap<Integer, CardContainer>();

  private CardTouchListener cardTouchListener;
  private CardDoubleClickListener cardDoubleClickListener;
  private CardClickListener cardClickListener;
  private CardFocusListener cardFocusListener;

  /**
   * These three Runnables are reused for every call: each setter overwrites the task's fields and
   * then posts it, so the UI shows the values stored at the moment the task runs.
   */
  private SetTimeTextUiTask setTimeTextUiTask = new SetTimeTextUiTask();
  private SetScoreTextUiTask setScoreTextUiTask = new SetScoreTextUiTask();
  private SetEnableUndoRedoUiTask setEnableUndoRedoUiTask = new SetEnableUndoRedoUiTask();

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    App.i().setupDisplay(getWindowManager().getDefaultDisplay());

    controller = AndroidController.getInstance();
    // Look up an existing solitaire screen controller first; a new one is built and registered
    // only when the lookup returns null.
    gameScreenController = (SolitaireGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_SOLITAIRE);
    if (gameScreenController == null) {
      gameScreenController = new SolitaireGameScreenController(controller, this);
      controller.putGameScreenController(AndroidController.GAME_ID_SOLITAIRE, gameScreenController);
    }
    controller.release(2);
    // Point the controller at this instance, replacing any reference it held to an earlier
    // activity.
    gameScreenController.setSolitaireGameScreen(this);
    dm = (AndroidDisplayManager) controller.getDisplayManager();
    dm.setCurrentScreen(this);

    gameConfig = gameScreenController.getGameConfig();

    // requestWindowFeature has to come before setContentView, because Android rejects window
    // features requested after content has been added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.solitaire_game_screen);

    mainView = (ViewGroup) this.findViewById(R.id.view_game_screen);

    timeView = (TextView) this.findViewById(R.id.time_text);
    timeCont = this.findViewById(R.id.solit_game_time_cont);
    scoreCont = this.findViewById(R.id.solit_game_score_cont);
    scoreView = (TextView) this.findViewById(R.id.score_text);
    scoreTitleView = (TextView) this.findViewById(R.id.score_title);

    cardsColumnRow = (ViewGroup) this.findViewById(R.id.cardsColumnRow);

    String adunitid = getResources().getString(R.string.adunitid_solitaire_game);
    adBanner = new AdBanner(controller, this, adunitid, R.id.contAd, R.id.contAdDown);

    // Runs the orientation-dependent menu and ad setup once with the current configuration, so
    // adBanner and gameScreenController must already be assigned; any failure inside is only
    // logged.
    onConfigurationChanged(getResources().getConfiguration());

    // The listeners must exist before any FillCardContainer runs, because it attaches them to the
    // card containers it builds.
    cardTouchListener = new CardTouchListener(this, gameScreenController);
    cardDoubleClickListener = new CardDoubleClickListener(this, gameScreenController);
    cardClickListener = new CardClickListener(gameScreenController);
    cardFocusListener = new CardFocusListener();

    gameScreenController.onCreateActivity();
    gameScreenController.onStartActivity();

  }

  @Override
  public void onLowMemory() {
    Log.i(TAG, "onLowMemory");
    controller.release(2);

    super.onLowMemory();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Failures in menu, ad or controller reconfiguration are caught and logged, so
    // super.onConfigurationChanged still runs.
    try {
      initScreenMenu(newConfig.orientation);

      adBanner.initAdView(newConfig.orientation);
      gameScreenController.onConfigurationChanged();
    } catch (Throwable e) {
      Log.e(TAG, "onConfigurationChanged error", e);
    }

    super.onConfigurationChanged(newConfig);
  }

  /**
   * Hides the previous grid and detaches its adapter, then picks the grid for the orientation and
   * gives it a fresh MenuAdapter and click listener over the controller's menu items; for example,
   * turning to landscape hides downGrid and shows rightGrid.
   */
  private void initScreenMenu(int orientation) {
    if (screenMenuGridWiew != null) {
      screenMenuGridWiew.setVisibility(View.GONE);
      screenMenuGridWiew.setAdapter(null);
    }

    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      screenMenuGridWiew = (GridView) this.findViewById(R.id.downGrid);
    } else {
      screenMenuGridWiew = (GridView) this.findViewById(R.id.rightGrid);
    }

    MenuAdapter menuAdapter = new MenuAdapter(this, gameScreenController.getScreenMenuItems(), R.layout.grid_item_icon_text);
    screenMenuGridWiew.setAdapter(menuAdapter);

    ScreenMenuItemClickListener sMenuIListener = new ScreenMenuItemClickListener(gameScreenController);
    screenMenuGridWiew.setOnItemClickListener(sMenuIListener);

    screenMenuGridWiew.getAdapter().areAllItemsEnabled();

    screenMenuGridWiew.setVisibility(View.VISIBLE);

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // The display manager builds the dialog for this id; when it returns one, a
    // DismissDialogListener is attached so dismissal is handled, otherwise the Activity default is
    // used.
    Dialog result = null;
    if (dm != null) {
      result = dm.createDialog(id, this);
    }
    if (result != null) {
      result.setOnDismissListener(new DismissDialogListener(id));
    } else {
      result = super.onCreateDialog(id);
    }

    return result;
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

    // Orientation is taken from the game config on every resume, not only at creation.
    setRequestedOrientation(gameConfig.getOrientation());

    gameScreenController.onResumeActivity();

    // This instance is registered again as the current screen and as the controller's game screen
    // each time it resumes.
    dm.setCurrentScreen(this);
    gameScreenController.setSolitaireGameScreen(this);

    AppearenceScreen.setBgGame(this, gameScreenController);

    // The ad view is rebuilt only when the current orientation differs from the one the ad was
    // built for.
    Ad ad = getAd();
    if (ad != null) {
      int orientation = getResources().getConfiguration().orientation;
      if (orientation != ad.getOrientation()) {
        ad.initAdView(orientation);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    boolean result = false;
    switch (keyCode) {
    // The menu key opens the controller's list menu and returns false; every other key goes to the
    // default handling.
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
    // The game is saved before super.finish, so closing through finish() always stores it first.
    gameScreenController.saveGame();
    super.finish();
  }

  @Override
  protected void onPause() {
    Log.v(TAG, "onPause");
    super.onPause();

    // Cancels any touch gesture in progress before the controller is told about the pause.
    cardTouchListener.onCancel();

    gameScreenController.onPauseActivity();
  }

  @Override
  protected void onDestroy() {
    Log.v(TAG, "onDestroy");

    adBanner.onDestroy();

    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Log.v(TAG, "onSaveInstanceState");

    // The game is also saved here, when the system asks for instance state.
    gameScreenController.saveGame();

    super.onSaveInstanceState(outState);
  }

  @Override
  public int getScreenId() {
    return AndroidController.SOLITAIRE_GAME_PAGER_SCREEN_ID;
  }

  @Override
  public Object getScreen() {
    return this;
  }

  @Override
  public void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable drawCompletedAction) {
    // A new task is built for each call with its own smarts and completion action, so overlapping
    // fills do not share fields.
    FillCardContainer fillCardContainer = new FillCardContainer(gameScreenController, smarts, drawCompletedAction, cardsColumnRow);
    this.runOnUiThread(fillCardContainer);
  }

  @Override
  public void onCustomDialog(boolean show) {
  }

  @Override
  public void setTime(String timeText) {
    setTimeTextUiTask.timeText = timeText;
    this.runOnUiThread(setTimeTextUiTask);
  }

  @Override
  public void setScore(String scoreText) {
    setScoreTextUiTask.scoreText = scoreText;
    this.runOnUiThread(setScoreTextUiTask);
  }

  @Override
  public void initTimeScore(boolean visTime, boolean visScore, CharSequence scoreTitle) {
    // Unlike time and score, a fresh task is made per call, so each initialisation keeps its own
    // values.
    InitTimeScoreUiTask initTimeScoreUiTask = new InitTimeScoreUiTask();
    initTimeScoreUiTask.visTime = visTime;
    initTimeScoreUiTask.visScore = visScore;
    initTimeScoreUiTask.scoreTitle = scoreTitle;
    this.runOnUiThread(initTimeScoreUiTask);
  }

  @Override
  public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
    setEnableUndoRedoUiTask.enableUndo = enableUndo;
    setEnableUndoRedoUiTask.enableRedo = enableRedo;
    this.runOnUiThread(setEnableUndoRedoUiTask);
  }

  @Override
  public void lockScreen(boolean lock) {
    Log.v(TAG, "lockScreen " + lock);
    // Touch, click and double-click listeners are locked or unlocked together; the deck listener
    // and the focus listener are not changed.
    cardTouchListener.setLockTouch(lock);
    cardClickListener.setLockTouch(lock);
    cardDoubleClickListener.setLockTouch(lock);
  }

  @Override
  public void setImageLevel(final Smart smart, final int level) {
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        // The lookup runs on the UI thread; a smart with no container in the map is ignored.
        CardContainer srcContainer = cardContainers.get(smart.getId());
        if (srcContainer != null) {
          srcContainer.getBlankView().setImageLevel(level);
        }

      }
    };

    this.runOnUiThread(runnable);
  }

  private final class FillCardContainer extends FillCardContainerUiTask {
    public FillCardContainer(final GameScreenController gameScreenController, Collection<Smart> smarts, Runnable drawCompletedAction, ViewGroup cardsColumnRow) {
      super(gameScreenController, smarts, drawCompletedAction, cardsColumnRow);
    }

    /**
     * The Smart's name picks the cell and container type: deck back, new deck, deck face, home
     * pile or column; any other name returns null. Each branch clears its container with
     * removeAll. Branches with a blank card tag the card with its ImageView and the view with the
     * card, so either can be found from the other.
     */
    @Override
    public CardContainer getCardContainer(Smart smart, IntersectObject intersectObject) {
      CardContainerImp cardContainer = null;

      if (smart.getName() == SolitaireGameManager.DECK) {
        RelativeLayout cardsCont = (RelativeLayout) mainView.findViewById(R.id.deck_back);
        ImageView blankView = (ImageView) cardsCont.getChildAt(0);
        // The deck image and its container share deckBackClickListener, so both paths reach
        // clickDeckBack.
        blankView.setOnClickListener(deckBackClickListener);

        Card deckBlankCard = ((DeckSmart) smart).getBlankCard();
        deckBlankCard.setTag(blankView);
        blankView.setTag(deckBlankCard);

        CardContainerDeckBack cardCont = new CardContainerDeckBack(cardsCont);
        cardContainer = cardCont;
        cardCont.setCardClickListener(deckBackClickListener);
        String imgName = "bg_deck_blank_card";
        // The blank image name is derived from the base name and the current deck design.
        cardCont.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, this.getDesignDeck()), imgName);
        cardCont.removeAll();
      } else if (smart.getName() == SolitaireGameManager.NEW_DECK) {
        RelativeLayout cardsCont = (RelativeLayout) mainView.findViewById(R.id.new_deck_face);
        CardContainerNewDeckBack cardCont = new CardContainerNewDeckBack(cardsCont);
        cardContainer = cardCont;
        cardCont.setBlankImageNameDef("blankcard");
        cardCont.removeAll();
      } else if (smart.getName() == SolitaireGameManager.DECK_FACE) {
        RelativeLayout cardsCont = (RelativeLayout) mainView.findViewById(R.id.deck_face);
        ImageView blankView = (ImageView) cardsCont.getChildAt(0);
        // The deck-face container receives the controller's take-card value when it is built.
        CardContainerDeckFace cardCont = new CardContainerDeckFace(cardsCont, AndroidSolitaireGameScreen.this.gameScreenController.getTakeCard());
        cardContainer = cardCont;
        String imgName = "blankcard";
        cardCont.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, this.getDesignDeck()), imgName);
        cardCont.setCardFocusListener(cardFocusListener);
        cardCont.setCardTouchListener(cardTouchListener);
        cardCont.setCardClickListener(cardClickListener);
        cardCont.removeAll();

        cardCont.setImgBgCardResId(R.drawable.bg_card);
      } else if (smart.getName() == SolitaireGameManager.HOME) {
        TableLayout upRowCardsCont = (TableLayout) mainView.findViewById(R.id.table_cards);
        TableRow upRowCards = (TableRow) upRowCardsCont.getChildAt(0);
        // Home piles sit in the first table row, three cells after the row start: column 0 is
        // virtual child 3, column 1 is child 4.
        RelativeLayout cardsCont = (RelativeLayout) upRowCards.getVirtualChildAt(smart.getColumn() + 3);

        Card blankCard = ((HomeSmart) smart).getBlankCard();
        ImageView blankView = (ImageView) cardsCont.getChildAt(0);
        blankCard.setTag(blankView);
        blankView.setTag(blankCard);

        CardContainerHome cardCont = new CardContainerHome(cardsCont);
        cardContainer = cardCont;
        cardCont.setCardFocusListener(cardFocusListener);
        cardCont.setCardTouchListener(cardTouchListener);
        cardCont.setCardClickListener(cardClickListener);
        String imgName = "blankcard_a";
        cardCont.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, this.getDesignDeck()), imgName);
        cardCont.removeAll();

        cardCont.setImgBgCardResId(R.drawable.bg_card);
      } else if (smart.getName() == SolitaireGameManager.COLUMN) {
        TableLayout downRowCardsCont = (TableLayout) mainView.findViewById(R.id.table_cards);
        TableRow downRowCards = (TableRow) downRowCardsCont.getChildAt(1);
        // Columns fill the second row with no offset, so column 2 is virtual child 2.
        RelativeLayout cardsCont = (RelativeLayout) downRowCards.getVirtualChildAt(smart.getColumn());
        Card blankCard = ((SolitaireSmart) smart).getBlankCard();
        ImageView blankView = (ImageView) cardsCont.getChildAt(0);
        blankCard.setTag(blankView);
        blankView.setTag(blankCard);
        cardContainer = new CardContainerImp(cardsCont);
        cardContainer.setCardFocusListener(cardFocusListener);
        cardContainer.setCardTouchListener(cardTouchListener);
        cardContainer.setCardClickListener(cardClickListener);
        String imgName = "blankcard_p";
        cardContainer.setBlankView(blankView, PackOfCards.createBlankImageName(imgName, this.getDesignDeck()), imgName);
        cardContainer.removeAll();
        // Only column containers receive the intersect object.
        cardContainer.setIntersectObject(intersectObject);

        cardContainer.setImgBgCardResId(R.drawable.bg_card);
      }
      return cardContainer;
    }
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

  @Override
  public Collection<Ad> getAds() {
    return null;
  }

  @Override
  public CardDoubleClickListener getCardDoubleClickListener() {
    return cardDoubleClickListener;
  }

  @Override
  public void setBackground(Drawable drawable) {
    mainView.setBackgroundDrawable(drawable);
  }

  private final class SetTimeTextUiTask implements Runnable {

    private String timeText;

    @Override
    public void run() {
      timeView.setText(timeText);
    }

  }

  private final class SetScoreTextUiTask implements Runnable {

    private String scoreText;

    @Override
    public void run() {
      scoreView.setText(scoreText);
    }

  }

  /**
   * Keeps the dialog id so dismissal can call removeDialog, which makes the next showDialog build
   * a fresh dialog through onCreateDialog, and can notify the display manager; any failure is
   * logged with the id.
   */
  private final class DismissDialogListener implements DialogInterface.OnDismissListener {
    int id = 0;

    public DismissDialogListener(int id) {
      this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      Log.v(TAG, "onDismiss dialog");
      try {
        removeDialog(id);

        dm.onDismissDialog(id);

        if (isFinishing()) {
          Log.v(TAG, "isFinishing Activity");
        }

      } catch (Throwable e) {
        Log.e(TAG, "onDismiss dialog error. id=" + id);
      }
    }

  }

  private final class InitTimeScoreUiTask implements Runnable {

    private CharSequence scoreTitle;

    private boolean visTime;
    private boolean visScore;

    @Override
    public void run() {
      // Hidden containers use GONE so they take no layout space.
      timeCont.setVisibility(visTime ? View.VISIBLE : View.GONE);
      scoreCont.setVisibility(visScore ? View.VISIBLE : View.GONE);
      // The score title changes only when the score is shown and a title was given; otherwise the
      // previous text stays.
      if (visScore && scoreTitle != null) {
        scoreTitleView.setText(scoreTitle);
      }

    }

  }

  /**
   * Clicks on the face-down deck are passed to the controller's clickDeckBack.
   */
  private final class DackBackClickListener extends LockedOnClickListener {
    @Override
    public void onClickImp(View v) {
      gameScreenController.clickDeckBack();
    }
  }

  private final class SetEnableUndoRedoUiTask implements Runnable {

    boolean enableUndo = false;
    boolean enableRedo = false;

    @Override
    public void run() {
      // Reads the adapter of whichever grid initScreenMenu selected last, so after a rotation the
      // enabled state goes to the visible menu.
      MenuAdapter menuAdapter = (MenuAdapter) screenMenuGridWiew.getAdapter();
      // menu item ids: 2 undo, 3 redo
      menuAdapter.getItemOnId(GameScreenController.SCR_MENU_UNDO_ID).setEnable(enableUndo);
      menuAdapter.getItemOnId(GameScreenController.SCR_MENU_REDO_ID).setEnable(enableRedo);

      // invalidateViews redraws the grid items so the changed enabled state becomes visible.
      screenMenuGridWiew.invalidateViews();

    }

  }

}
