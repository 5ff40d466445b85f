/*
 * Drives the screen of a card game with bidding, trump declaration and a per-round scoresheet: the
 * game manager calls the listener methods here, and each one fills a small Runnable task that is
 * posted to the UI thread to update player bars, bid toasts, in-screen dialogs or the scoresheet.
 * When this device hosts a multiplayer game, the same call is also sent to the peer with a method
 * id, and methodInvocation on the peer reads the arguments back and calls the same method, so host
 * and client draw through one path. Dialog button taps either advance the local game manager or,
 * on a client, send the choice back to the host. InitViewsUiTask fills the view references and
 * icon tables, so initViews must run before any task that touches player bars, the dialog
 * container or the move hint. The class also builds the option menu, the leaderboard, the help
 * dialog and the list of background tiles.
 */
package ru.belnotra.thousandplus.android.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandGamePager;
import ru.belnotra.thousandplus.android.game.thousand.Agreement;
import ru.belnotra.thousandplus.android.game.thousand.PlayerSmart;
import ru.belnotra.thousandplus.android.game.thousand.Scoresheet;
import ru.belnotra.thousandplus.android.game.thousand.ThousandGameDialog;
import ru.belnotra.thousandplus.android.game.thousand.ThousandGameListener;
import ru.belnotra.thousandplus.android.game.thousand.ThousandGameManager;
import ru.belnotra.thousandplus.android.game.thousand.ThousandGameToast;
import ru.belnotra.thousandplus.android.game.thousand.ThousandStatus;
import ru.belnotra.thousandplus.android.widget.GameViewPager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.ThousandPlayerBar;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;
import ru.belnotra.thousandplus.client.customization.ThousandCustom;
import ru.belnotra.thousandplus.client.ui.ThousandGameScreen;

public class ThousandGameScreenController extends GameScreenController implements ThousandGameListener
{
	private static final String TAG = "ThousandGameScreenController";
	
	/**
	 * Either restored from the saved game in the config or created fresh in the constructor; it
	 * reports game events back through the ThousandGameListener methods of this class.
	 */
	protected ThousandGameManager gameManager;

	/**
	 * True while an in-screen game dialog is up. showGameDialog sets it, and removeGameDialog and
	 * DismissGameDialog clear it; each change is passed to the screen through onCustomDialog.
	 */
	private boolean showCustomDialog;
	
	/**
	 * Found in InitViewsUiTask. It holds at most one dialog view, because every task that shows a
	 * dialog removes all children before adding its own.
	 */
	private ViewGroup gameDialogCont;
	
	private ThousandGameScreen gameScreen;
	
	/**
	 * Set through setScoreFragment. FillScoresheetUiTask and setManualPlayerName read its main
	 * view, so it must be set before a scoresheet is filled or a name is changed.
	 */
	private ThousandGameScreen scoreFragment;
	
	private TextView yourMoveView;
	
	/**
	 * Besides handling clicks, this listener keeps the id of the open menu dialog, or -1 when none
	 * is open, and showListMenu uses that id to toggle the menu.
	 */
	private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();
	
	/**
	 * Keyed by smart id. InitViewsUiTask adds only player smarts, so every lookup here expects a
	 * player's id.
	 */
	private HashMap<Integer, ThousandPlayerBar> playersBars = new HashMap<Integer, ThousandPlayerBar>(3);
	
	private final DisplayManager dm;

	private final Configuration configuration;

	private final ThousandConfig thousandConfig;

	private final Controller controller;

	private final ThousandCustom thousandCustom;
	
	private Resources res;
	
	private Agreement agreement;
	
	private AndroidMultiPlayerScreenController multiPlayerController;
	
	/**
	 * One shared instance: showTypeYourMove overwrites its text before each post, so if two posts
	 * are pending, both runs show the latest text.
	 */
	private ShowYoreMoveTextUiTask showYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();
	
	/**
	 * Shared both as the task posted by fillScoresheet and as the layout listener that scrolls the
	 * round table; fillScoresheet replaces its fields before each post.
	 */
	private FillScoresheetUiTask fillScoresheetUiTask = new FillScoresheetUiTask();
	
	/**
	 * Suit to icon for the small trump mark in a player bar and for the larger trump toast. Key 0
	 * holds the ace icon, which is used when a player declared an ace trump instead of a suit.
	 */
	private HashMap<Integer, Integer> trumpSmallImages = new HashMap<Integer, Integer>(5);
	private HashMap<Integer, Integer> trumpImages = new HashMap<Integer, Integer>(5);
	/**
	 * Scoresheet attribute to a map from mask to icon, read by FillScoresheetUiTask for the two
	 * attribute icons in each round row.
	 */
	HashMap<Integer, HashMap<Integer, Integer>> attrImages = new HashMap<Integer, HashMap<Integer,Integer>>();
	
	/**
	 * Smart id of the last player shown with a think toast, 0 before the first one; showGameToast
	 * hands it on so the previous player's toast is hidden.
	 */
	private int thinkToastLastSmartId;

	private InitViewsUiTask initViewsUiTask = new InitViewsUiTask();
	
	/**
	 * Registers itself with the controller under this game's id before anything else, then
	 * restores the saved game or makes a new one and wires itself in as the listener. The default
	 * profile names come from a string array resource and are given for profile index 0.
	 */
	public ThousandGameScreenController(Controller controller, ThousandGameScreen gameScreen)
	{
		super(controller);
		
		controller.putGameScreenController(getGameId(), this);
		
		// Multiplayer support is always switched on for this game, so the menu and
		// getMultiPlayerController paths are available.
		setMultiPlayer(true);

		res = ((Context)gameScreen).getResources();
		
		this.controller = controller;
		this.gameScreen = gameScreen;
		// The field is assigned on the line above and again inside setGameScreen, which also hands
		// the screen to the superclass.
		setGameScreen(gameScreen);
		this.configuration = controller.getConfiguration();

		this.dm = controller.getDisplayManager();
		this.thousandConfig = (ThousandConfig)configuration.getGameConfig(getGameId());
		agreement = new Agreement((Context)gameScreen);
		gameManager = (ThousandGameManager)thousandConfig.loadGame();
		if (gameManager == null)
		{
			gameManager = new ThousandGameManager();
		}
		// init must run before setGameManager and setGameListener, so a restored game is prepared
		// before the controller and listener are attached.
		gameManager.init(controller, true);
		
		setGameManager(gameManager);
		
		gameManager.setGameListener(this);
		
		this.thousandCustom = (ThousandCustom)controller.getCustomization().getGameCustom(getGameId());
		
		String[] names = res.getStringArray(R.array.thousand_name_smart);
		setDefaultProfiles(new int[]{0}, new Object[]{names});
	}
	
	@Override
	public int getGameId()
	{
		return AndroidController.GAME_ID_THOUSAND;
	}

	public void setScoreFragment(ThousandGameScreen scoreFragment)
	{
		this.scoreFragment = scoreFragment;
	}
	
	@Override
	public GameConfig getGameConfig()
	{
		return configuration.getGameConfig(AndroidController.GAME_ID_THOUSAND);
	}

	@Override
	public GameCustom getGameCustom()
	{
		return controller.getCustomization().getGameCustom(AndroidController.GAME_ID_THOUSAND);
	}
	
	public Agreement getAgreement()
	{
		return agreement;
	}
	
	/**
	 * Lazily creates the multiplayer controller on first use and keeps it for the lifetime of this
	 * controller.
	 */
	@Override
	public AndroidMultiPlayerScreenController getMultiPlayerController()
	{
		if (multiPlayerController == null)
			multiPlayerController = new AndroidMultiPlayerScreenController(this);
		return multiPlayerController;
	}
	
	/**
	 * Looks up the drawables bg_game_tile_0 to bg_game_tile_9 by reflection on R.drawable and
	 * turns each one into a menu item whose id is the tile index. The search stops at the first
	 * missing index, so tiles must be numbered from 0 with no gaps: with tiles 0, 1 and 3 only
	 * items 0 and 1 are returned. Any other reflection failure is logged and the items found so
	 * far are returned.
	 */
	public static List<ListMenuItem> getBgGameItems()
	{
		ArrayList<ListMenuItem> menuItems = new ArrayList<ListMenuItem>();
		try
		{
			Class<R.drawable> drawableClass = R.drawable.class;
			if (drawableClass != null)
			{
				for (int i = 0; i < 10; ++i)
				{
					String key = "bg_game_tile_" + i;
					Field field;
					try
					{
						field = drawableClass.getField(key);
					}
					catch (Exception e)
					{
						Log.i(TAG, "Cannot load drawable named: " + key);
						// break, not continue: a missing index ends the scan.
						break;
					}
					if (field != null)
					{
						Integer id = (Integer)field.get(null);
						ListMenuItem menuItem = new ListMenuItem(i, null, id);
						menuItems.add(menuItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot load drawable bg_game_tile", e);
		}
		return menuItems;
	}
	
	/**
	 * Decodes the drawable and repeats it on both axes, so a small tile fills a background of any
	 * size.
	 */
	public static Drawable getBgGame(Context context, int id)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	public boolean isShowCustomDialog()
	{
		return showCustomDialog;
	}

	/**
	 * Dispatches a tap in the option menu by item id: 1 new game, 3 settings, 4 leaderboard, 5
	 * help, 6 game selection, 7 multiplayer. Id 100 opens the preset screen only in debug builds,
	 * and any other id does nothing.
	 */
	public void listMenuSelected(int id)
	{
		switch (id)
		{
			case 1:
			{
				newGameSelected();
				break;
			}
			case 6:
			{
				showSelGameScreen();
				break;
			}
			case 7:
			{
				showMultiPlayerDialog();
				break;
			}
			case 4:
			{
				showStatisticScreen();
				break;
			}
			case 3:
			{
				showSettingScreen();
				break;
			}
			case 5:
			{
				showHelpScreen();
				break;
			}
			case 100:
			{
				if (App.i().DEBUG)
					controller.showScreen(getGameScreen(), AndroidController.PRESET_SCREEN_ID);
			}
		}
	}
	
	/**
	 * Switches the pager to the game page first, so the confirmation or the new deal is seen
	 * there. If a local game or a multiplayer game is under way, the user must confirm; otherwise
	 * the new game starts at once.
	 */
	private void newGameSelected()
	{
		gameScreen.getPager().setCurrentItem(ThousandGamePager.ITEM_GAME);
		boolean isMPG = isMultiPlayer() && getMultiPlayerController().isMuliplayerGameInProgress();
		if (gameManager.isGameInProgress() || isMPG)
		{
			AlertDialogCreator creator = new AlertDialogCreator();
			Runnable yesAction;
			if (isMPG)
			{
				// The host is warned that a new game disconnects; a client gets its own
				// confirmation text.
				creator.setMessage(isMPServer() ? res.getText(R.string.mp_dialog_do_disconnect) : res.getText(R.string.mp_dialog_client_confirm_newgame));
				yesAction = new Runnable()
				{
					@Override
					public void run()
					{
						// Only a client stops its session 0 before the new deal; the host starts
						// the new game without stopping the service.
						if (isMPClient())
							getMultiPlayerController().stopService(0);
						gameManager.startGame(GameManager.START_TYPE_NEW);
					}
				};
			}
			else
			{
				creator.setMessage(res.getText(R.string.dialog_confirm_newgame));
				yesAction = new Runnable()
				{
					@Override
					public void run()
					{
						gameManager.startGame(GameManager.START_TYPE_NEW);
					}
				};
			}
			creator.setPositiveButton(res.getText(R.string.dialog_yes), yesAction);
			creator.setNegativeButton(res.getText(R.string.dialog_no), null);
			creator.setCancelable(true);
			dm.showDialog(getGameScreen(), creator);
		}
		else
		{
			gameManager.startGame(GameManager.START_TYPE_NEW);
		}
	}
	
	public void showMultiPlayerDialog()
	{
		getMultiPlayerController().showSelectUserMode();
	}
	
	/**
	 * The superclass handles the shared items such as undo, redo and options first; id 1 is the
	 * score item added in getScreenMenuItems and moves the pager to the score page.
	 */
	@Override
	public void screenMenuSelected(int id)
	{
		super.screenMenuSelected(id);
		switch (id)
		{
			case 1:
			{
				gameScreen.getPager().setCurrentItem(ThousandGamePager.ITEM_SCORE);
				break;
			}
		}
	}
	
	/**
	 * Once the network is up, each ad view on the screen is initialised with the current screen
	 * orientation.
	 */
	@Override
	public void onNetConnected()
	{
		if (gameScreen != null)
		{
			Context context = (Context)gameScreen;
			int orientation = context.getResources().getConfiguration().orientation;
			Collection<Ad> ads = gameScreen.getAds();
			if (ads != null)
				for (Ad ad : ads)
					ad.initAdView(orientation);
		}
	}
	
	/**
	 * Turns swiping between the game page and the score page on or off.
	 */
	public void setPagingGameScreen(boolean b)
	{
		((GameViewPager)gameScreen.getPager()).setPaging(b);
	}

	
	/**
	 * Callers that are already on the UI thread pass false, so the views are filled at once
	 * instead of being queued.
	 */
	@Override
	public void initViews(boolean isUiTask)
	{
		if (isUiTask)
			gameScreen.runOnUiThread(initViewsUiTask);
		else
			initViewsUiTask.run();
	}

	@Override
	public List<ListMenuItem> getListMenuItems()
	{
		List<ListMenuItem> res;
		
		if (App.i().DEBUG && "durakplus_free".contains("debug"))
		{
			res = AndroidController.getStandartListMenuItems(this.res, isMultiPlayer());
			res.add(new ListMenuItem(100, "Preset", R.drawable.about));			
		}
		
		else
			res = AndroidController.getStandartListMenuItems(this.res, isMultiPlayer());
		
		return res;
	}
	
	/**
	 * Toggles the option menu: if a menu dialog is open (id other than -1) it is dismissed;
	 * otherwise a grid of menu items is shown in a dialog. The title adds the server or client
	 * role when a multiplayer session is active, for example the game name followed by the server
	 * label in brackets.
	 */
	@Override
	public void showListMenu()
	{
		if (listMenuItemClickListener.listMenuDialogId != -1)
		{
			dm.dismissDialog(getGameScreen(), listMenuItemClickListener.listMenuDialogId);
			listMenuItemClickListener.listMenuDialogId = -1;
		}
		
		else
		{
			Context context = (Context)getGameScreen();
			GridView view = (GridView)LayoutInflater.from(context).inflate(R.layout.list_menu, null);
	
			MenuAdapter adapter = new MenuAdapter(context, getListMenuItems(), R.layout.list_item_icon_text);
	
			view.setAdapter(adapter);
			view.setOnItemClickListener(listMenuItemClickListener);
			AlertDialogCreator creator = new AlertDialogCreator();
			StringBuilder titleBuff = new StringBuilder(res.getText(R.string.thousand_game_name));
			if (isMPServer() || isMPClient())
			{
				titleBuff.append(" (");
				titleBuff.append(res.getText(isMPServer() ? R.string.mp_server : R.string.mp_client));
				titleBuff.append(")");
			}
			creator.setTitle(titleBuff.toString());
			creator.setTitleIcon(R.drawable.thousand);
			creator.setView(view);
			creator.setCancelable(true);
	
			// The listener's run() is the negative action, which resets the stored dialog id to -1
			// when the dialog is closed that way, so the next call opens the menu again instead of
			// dismissing.
			creator.setNegativeButton(null, listMenuItemClickListener);
			
			// The returned id is what the toggle above and the delayed dismiss in onItemClick rely
			// on.
			listMenuItemClickListener.listMenuDialogId = dm.showDialog(getGameScreen(), creator);
			
		}
	}
	
	/**
	 * The dialog title is the application label read from the application info; the help body
	 * comes from the raw help resource.
	 */
	@Override
	public void showHelpScreen()
	{
		Context context = (Context)gameScreen;
		String appName = res.getString(context.getApplicationInfo().labelRes);
		HelpDialogCreator dialogCreator = new HelpDialogCreator(this, R.raw.help_thousand, appName);
		dialogCreator.setCancelable(true);
		dm.showDialog(getGameScreen(), dialogCreator);
	}
	
	@Override
	public void showSelGameScreen()
	{
		new AndroidSelGameScreenController(controller, getGameScreen()).showSelGameScreen();
	}
	
	@Override
	public void showSettingScreen()
	{
		controller.showScreen(getGameScreen(), AndroidController.THOUSAND_SETTINGS_HOST_SCREEN_ID);
	}
	
	/**
	 * Builds a leaderboard dialog with one row per rate in the sorted order returned by the rate
	 * service, numbered from 1. Each row shows the player name found through the smart id of the
	 * rate and that rate's total score.
	 */
	@Override
	public void showStatisticScreen()
	{
		Context context = (Context)getGameScreen();
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup view = (ViewGroup)mInflater.inflate(R.layout.rate_screen, null);
		ViewGroup table = (ViewGroup)view.findViewById(R.id.rate_rows);
		RateService rs = gameManager.getRateService();
		SortedSet<RateService.Rate> rateMap = rs.getRatesAll();
		TextView cell0, cell1, cell2;
		SortedMap<Integer, Smart> smarts = gameManager.getSmartsMap();
		Smart smart;
		int rateCount = 1;
		for (RateService.Rate rate : rateMap)
		{
			// Every rate id is expected to match a smart in the game manager's map, because the
			// row reads the smart's id for the name.
			smart = smarts.get(rate.id);
			View viewRow = mInflater.inflate(R.layout.rate_row, null);
			cell0 = (TextView)viewRow.findViewById(R.id.cell0);
			cell0.setText(rateCount + ".");
			cell1 = (TextView)viewRow.findViewById(R.id.cell1);
			cell1.setText(getPlayerNameById(smart.getId()));
			cell2 = (TextView)viewRow.findViewById(R.id.cell2);
			cell2.setText(String.valueOf(rate.totalScore));
			table.addView(viewRow);
			++rateCount;
		}
		Button resetButton = (Button)view.findViewById(R.id.reset_button);
		ResetRateClickListener resetRateClickListener = new ResetRateClickListener();
		resetButton.setOnClickListener(resetRateClickListener);
		AlertDialogCreator creator = new AlertDialogCreator();
		creator.setTitle(res.getText(R.string.menu_leaderboard));
		creator.setTitleIcon(R.drawable.line_chart);
		creator.setView(view);
		creator.setCancelable(true);
		
		// The reset listener gets the dialog id only after the dialog is shown, so a reset can
		// close this very dialog.
		resetRateClickListener.dialogId = dm.showDialog(getGameScreen(), creator);
	}

	public void setGameScreen(ThousandGameScreen gameScreen)
	{
		super.setGameScreen(gameScreen);
		this.gameScreen = gameScreen;
	}
	
	@Override
	public ThousandGameScreen getGameScreen()
	{
		return gameScreen;
	}
	
	/**
	 * The scoresheet is drawn through the shared task on the UI thread; the host also sends the
	 * smart ids and the scoresheet to the client, which draws it through the same method.
	 */
	@Override
	public void fillScoresheet(Collection<Integer> smartsId, Scoresheet scoresheet)
	{
		fillScoresheetUiTask.smartsId = smartsId;
		fillScoresheetUiTask.scoresheet = scoresheet;
		gameScreen.runOnUiThread(fillScoresheetUiTask);
		
		if (isMPServer())
		{
			// The ids are cast to Serializable because they are sent over the multiplayer session.
			getMultiPlayerController().rmi(0, FILL_SCORESHEET_MID, (Serializable)smartsId, scoresheet);
		}
	}
	
	/**
	 * Shows the move hint only for player smarts. faze 1, 2 and 3 select the discard hint, the
	 * widow bid hint and the plain move hint; any other value leaves the phrase null, which hides
	 * the hint. A smart not under manual control also gets no hint.
	 */
	@Override
	public void showTypeYourMove(int smartId, int faze)
	{
		Smart smart = gameManager.getSmartsMap().get(smartId);
		if (smart.getName() == GameManager.SMART_NAME_PLAYER)
		{
			String phrase = null;
			switch (faze)
			{
				case 1:
				{
					phrase = res.getString(R.string.thousand_game_down_cards);
					break;
				}
				case 2:
				{
					phrase = res.getString(R.string.thousand_game_tnender_widow);
					break;
				}
				case 3:
				{
					phrase = res.getString(R.string.thousand_game_your_move);
					break;
				}
			}
			if (isMPServer())
			{
				// On the host the hint is shown locally, the same call with the referee's current
				// status is sent to the client, and a think toast is shown for this smart.
				showYoreMoveTextUiTask.text = !smart.isManualControl() ? null : phrase;
				gameScreen.runOnUiThread(showYoreMoveTextUiTask);
				MultiPlayerScreenController multiPlayerScreenController = getMultiPlayerController();
				multiPlayerScreenController.rmiAndWait(0, SHOW_TYPEYOURMOVE_MID, smartId, faze, gameManager.getReferee().getStatus());
				ThousandGameToast.ToastThink toastThink = new ThousandGameToast.ToastThink();
				toastThink.smartId = smartId;
				showGameToast(toastThink);
			}
			else
			{
				showYoreMoveTextUiTask.text = !smart.isManualControl() ? null : phrase;
				gameScreen.runOnUiThread(showYoreMoveTextUiTask);
			}
			// The screen is locked whenever no hint is shown, which covers smarts played by the
			// program and unknown faze values.
			lockGameScreen(showYoreMoveTextUiTask.text == null);
		}
	}
	
	/**
	 * Posts a task that redraws score, name, trump mark, barrel mark and bid for the given smarts.
	 * The host also sends each smart's player data with the status, so the client can set the same
	 * data before redrawing.
	 */
	@Override
	public void setPlayerBar(Collection<Integer> smartsId, Status status)
	{
		SetPlayerBarUiTask barUiTask = new SetPlayerBarUiTask();
		barUiTask.smartsId = smartsId;
		// The task keeps a ThousandStatus built from the one passed in.
		barUiTask.status = new ThousandStatus((ThousandStatus)status);
		gameScreen.runOnUiThread(barUiTask);
		
		if (isMPServer())
		{
			HashMap<Integer, PlayerSmart.Data> datas = createPlayersData(smartsId);
			getMultiPlayerController().rmiAndWait(0, SET_PLAYERBAR_MID, datas, status);
		}
	}
	
	/**
	 * Same flow as setPlayerBar, but the task plays the trump sound and shows the trump toast for
	 * the player who declared the trump.
	 */
	@Override
	public void showDeclaringTrump(Collection<Integer> smartsId, ThousandStatus status)
	{
		ShowDeclaringTrumpUiTask uiTask = new ShowDeclaringTrumpUiTask();
		uiTask.smartsId = smartsId;
		uiTask.status = new ThousandStatus(status);
		gameScreen.runOnUiThread(uiTask);
		
		if (isMPServer())
		{
			HashMap<Integer, PlayerSmart.Data> datas = createPlayersData(smartsId);
			getMultiPlayerController().rmiAndWait(0, SHOW_DECLARINGTRUMP_MID, datas, status);
		}
	}
	
	/**
	 * Turns a game dialog into a UI task, keyed by dialog id; a null dialog means dismiss. Every
	 * case except dismiss sets runnableUiTask, which also raises showCustomDialog. An unknown id
	 * changes nothing locally but is still sent to the client when hosting.
	 */
	@Override
	public void showGameDialog(GameDialog dialog)
	{
		if (dialog == null) dialog = new ThousandGameDialog.DialogDismiss();
		if (App.i().DEBUG) Log.d(TAG, "showGameDialog id " + dialog.getId());
		Runnable runnableUiTask = null;
		ShowGameDialogUiTask uiTask;
		switch(dialog.getId())
		{
			case ThousandGameDialog.TENDERWIDOW:
			{
				ThousandGameDialog.DialogTenderWidow gameDialog = (ThousandGameDialog.DialogTenderWidow)dialog;
				ShowDialogTenderWidowUiTask taskTenderWidow = new ShowDialogTenderWidowUiTask();
				taskTenderWidow.smartId = gameDialog.smartId;
				// The bid dialog starts one step above the current bid, which is the lowest bid
				// the player may make: a current bid of 100 with step 10 opens at 110.
				taskTenderWidow.currentTenderValue = gameDialog.currentTenderValue + gameDialog.step;
				taskTenderWidow.maxTenderValue = gameDialog.maxTenderValue;
				taskTenderWidow.step = gameDialog.step;
				runnableUiTask = taskTenderWidow;
				break;
			}
			case ThousandGameDialog.AFTEDOWNCARDS:
			{
				ThousandGameDialog.DialogAfteDownCards gameDialog = (ThousandGameDialog.DialogAfteDownCards)dialog;
				ShowDialogAfteDownCardsUiTask uiTaskAfteDownCards = new ShowDialogAfteDownCardsUiTask();
				uiTaskAfteDownCards.smartId = gameDialog.smartId;
				uiTaskAfteDownCards.currentTenderValue = gameDialog.currentTenderValue;
				uiTaskAfteDownCards.maxTenderValue = gameDialog.maxTenderValue;
				uiTaskAfteDownCards.step = gameDialog.step;
				uiTaskAfteDownCards.isAssign = gameDialog.isAssign;
				runnableUiTask = uiTaskAfteDownCards;
				break;
			}
			case ThousandGameDialog.TENDERFINISH:
			{
				ThousandGameDialog.DialogTenderFinish dialogTenderFinish = (ThousandGameDialog.DialogTenderFinish)dialog;

				uiTask = new ShowGameDialogUiTask();
				String text;
	
				// For a manual finish, a human player is told the community is theirs and gets an
				// OK button, while a program player's message has no button. A non-manual finish
				// shows the program's message with an OK button.
				if (dialogTenderFinish.manual)
				{
					if (gameManager.getSmartsMap().get(dialogTenderFinish.smartId).isManualControl())
					{
						text = res.getString(R.string.thousand_game_dialog_your_community);
						// Only leftButtonTextId is set here, so the right button stays hidden
						// because its id is 0.
						uiTask.leftButtonTextId = R.string.dialog_ok;
					}
					else
					{
						text = res.getString(R.string.thousand_game_dialog_my_community);
					}
				}
				else
				{
					text = res.getString(R.string.thousand_game_dialog_my_community);
					uiTask.leftButtonTextId = R.string.dialog_ok;
				}
				uiTask.smartId = dialogTenderFinish.smartId;
				uiTask.bodyText = text;
				runnableUiTask = uiTask;
				break;
			}
			case ThousandGameDialog.DOWNCARDSFINISH:
			{
				ThousandGameDialog.DialogDownCardsFinish dialogDownCardsFinish = (ThousandGameDialog.DialogDownCardsFinish)dialog;
				uiTask = new ShowGameDialogUiTask();
				String text = res.getString(R.string.thousand_game_dialog_play);
				uiTask.leftButtonTextId = R.string.dialog_ok;
				uiTask.smartId = dialogDownCardsFinish.smartId;
				uiTask.bodyText = text + " " + dialogDownCardsFinish.newStake;
				
				// The new stake is also shown in the declarer's bar, which forwards itself to the
				// client when hosting.
				showPlayerTenderValue(dialogDownCardsFinish.smartId, dialogDownCardsFinish.newStake, dialogDownCardsFinish.isGoldRound);
				runnableUiTask = uiTask;
				break;
			}
			case ThousandGameDialog.ROUNDFINISH:
			{
				ThousandGameDialog.DialogRoundFinish dialogRoundFinish = (ThousandGameDialog.DialogRoundFinish)dialog;
				uiTask = new ShowGameDialogUiTask();
				uiTask.leftButtonTextId = R.string.dialog_ok;
				uiTask.smartId = dialogRoundFinish.smartId;
				// Html.toHtml keeps the styling of the resource text through String.format; the
				// format gets the player name and the scored or receives wording, and
				// Html.fromHtml turns the result back into styled text.
				String roundFinishHtml = Html.toHtml((Spanned)res.getText(R.string.thousand_game_dialog_round_finish));
				String scoreKind = dialogRoundFinish.scored ? res.getString(R.string.thousand_game_dialog_round_finish_scored) : res.getString(R.string.thousand_game_dialog_round_finish_receives);
				uiTask.bodyText = Html.fromHtml(String.format(roundFinishHtml, getPlayerNameById(uiTask.smartId), scoreKind));
				
				runnableUiTask = uiTask;
				break;
			}
			case ThousandGameDialog.REDEALING:
			{
				ThousandGameDialog.DialogRedealing dialogRedealing = (ThousandGameDialog.DialogRedealing)dialog;
				String part1BodyText = "";
				// The redealing reason is matched against the config key string resource ids; an
				// unmatched id leaves the first part of the text empty.
				switch (dialogRedealing.redealingId)
				{
					case R.string.config_key_thousand_retake1:
					{
						part1BodyText = res.getString(R.string.thousand_game_retake1);
						break;
					}
					case R.string.config_key_thousand_retake2:
					{
						part1BodyText = res.getString(R.string.thousand_game_retake2);
						break;
					}
					case R.string.config_key_thousand_retake3:
					{
						part1BodyText = res.getString(R.string.thousand_game_retake3);
						break;
					}
					case R.string.config_key_thousand_retake4:
					{
						part1BodyText = res.getString(R.string.thousand_game_retake4);
						break;
					}
				}

				uiTask = new ShowGameDialogUiTask();
				StringBuffer text = new StringBuffer(part1BodyText);
				text.append("\n");

				// Manual redeal for a human: the question part with yes and no buttons. Manual
				// redeal for a program player: only the reason, with no button. Non-manual: the
				// other wording with an OK button.
				if (dialogRedealing.manual)
				{
					if (gameManager.getSmartsMap().get(dialogRedealing.smartId).isManualControl())
					{
						text.append(res.getString(R.string.thousand_game_retake_part3));
						uiTask.leftButtonTextId = R.string.dialog_yes;
						uiTask.rightButtonTextId = R.string.dialog_no;
					}
				}
				else
				{
					text.append(res.getString(R.string.thousand_game_retake_part2));
					uiTask.leftButtonTextId = R.string.dialog_ok;
				}
				uiTask.smartId = dialogRedealing.smartId;
				uiTask.bodyText = text.toString();
				
				runnableUiTask = uiTask;
				
				break;
			}
			case ThousandGameDialog.ALLMY_DIALOG:
			{
				ThousandGameDialog.DialogAllMy dialogAllMy = (ThousandGameDialog.DialogAllMy)dialog;

				uiTask = new ShowGameDialogUiTask();
	
				uiTask.smartId = dialogAllMy.smartId;
				uiTask.bodyText = res.getString(R.string.thousand_game_dialog_allmy);
				// OK and Cancel appear only when a human controls the smart or the dialog allows
				// the choice; otherwise the dialog has no buttons.
				if (gameManager.getSmartsMap().get(dialogAllMy.smartId).isManualControl() || dialogAllMy.smartControl)
				{
					uiTask.leftButtonTextId = R.string.dialog_ok;
					uiTask.rightButtonTextId = R.string.dialog_cancel;
				}
				runnableUiTask = uiTask;
				break;
			}
			case ThousandGameDialog.DISMISS_DIALOG:
			{
				// Dismissal goes straight to the UI thread and leaves runnableUiTask null, so
				// showCustomDialog is not raised for it.
				gameScreen.runOnUiThread(new DismissGameDialog());
				break;
			}
			case ThousandGameDialog.ASSIGN:
			{
				ThousandGameDialog.DialogAssign dialogAssign = (ThousandGameDialog.DialogAssign)dialog;

				uiTask = new ShowGameDialogUiTask();
	
				uiTask.smartId = dialogAssign.smartId;
				uiTask.leftButtonTextId = R.string.dialog_ok;
				uiTask.bodyText = res.getString(R.string.thousand_game_dialog_assign);
				runnableUiTask = uiTask;
				break;
			}
		}
		// The flag is set and reported before the task is posted, so the screen already knows a
		// dialog is coming when the view appears.
		if (runnableUiTask != null)
		{
			showCustomDialog = true;
			gameScreen.onCustomDialog(showCustomDialog);
			gameScreen.runOnUiThread(runnableUiTask);
		}
		if (isMPServer())
		{
			// The original dialog object, including a dismiss built from null, is sent as is; the
			// client rebuilds the UI task from it.
			getMultiPlayerController().rmiAndWait(0, SHOW_GAMEDIALOG_MID, dialog);
		}
	}
	
	/**
	 * The bid is shown in the player's bar by the UI task; when hosting, the same three values are
	 * sent to the client in the order methodInvocation reads them.
	 */
	@Override
	public void showPlayerTenderValue(int smartId, int value, boolean goldRound)
	{
		ShowPlayerTenderValueUiTask uiTask = new ShowPlayerTenderValueUiTask();
		uiTask.smartId = smartId;
		uiTask.value = value;
		uiTask.goldRound = goldRound;
		gameScreen.runOnUiThread(uiTask);
		
		if (isMPServer())
		{
			getMultiPlayerController().rmiAndWait(0, SHOW_PLAYERTENDERVALUE_MID, smartId, value, goldRound);
		}
	}
	
	@Override
	public void showToast(int textId)
	{
		dm.showMessage(getGameScreen(), res.getString(textId));
	}
	
	/**
	 * Shows or hides the short text above a player's bar; null means dismiss all. For a think
	 * toast, thinkToastLastSmartId passes the previous thinker to the task: if player 2 thought
	 * last and player 3 thinks now, the task for 3 carries lastSmartId 2 and hides 2's toast.
	 */
	@Override
	public void showGameToast(GameDialog toast)
	{
		if (toast == null)
			toast = new ThousandGameToast.ToastDismiss();
		
		ShowGameTostUiTask uiTask = null;
		switch(toast.getId())
		{
			case ThousandGameToast.DISMISS:
			{
				uiTask = new ShowGameTostUiTask();
				break;
			}
			case ThousandGameToast.THINK:
			{
				ThousandGameToast.ToastThink gameToast = (ThousandGameToast.ToastThink)toast;

				uiTask = new ShowGameTostUiTask();
				uiTask.smartId = gameToast.smartId;
				uiTask.text = res.getString(R.string.durak_game_think);
				// Period 0 starts no timer, so a think toast stays until another toast replaces or
				// dismisses it.
				uiTask.period = 0;
				if (thinkToastLastSmartId == 0)
				{
					thinkToastLastSmartId = uiTask.smartId;
				}
				else
				{
					uiTask.lastSmartId = thinkToastLastSmartId;
					thinkToastLastSmartId = uiTask.smartId;
				}
				break;
			}
		}
		if (uiTask != null)
			gameScreen.runOnUiThread(uiTask);
		if (isMPServer())
		{
			getMultiPlayerController().rmi(0, SHOW_GAMETOAST_MID, toast);
		}
	}
	
	/**
	 * Item id 1 is the score item handled in screenMenuSelected; the other ids come from the
	 * superclass constants.
	 */
	@Override
	public List<ListMenuItem> getScreenMenuItems()
	{
		ArrayList<ListMenuItem> items = new ArrayList<ListMenuItem>(4);
		items.add(new ListMenuItem(1, res.getText(R.string.onscreenmenu_score), R.drawable.table));
		items.add(new ListMenuItem(SCR_MENU_UNDO_ID, res.getText(R.string.onscreenmenu_undo), R.drawable.undo));
		items.add(new ListMenuItem(SCR_MENU_REDO_ID, res.getText(R.string.onscreenmenu_redo), R.drawable.redo));
		items.add(new ListMenuItem(SCR_MENU_MENU_ID, res.getText(R.string.onscreenmenu_options), R.drawable.gear_wheel));
		return items;
	}
	
	/**
	 * The game-over task receives this controller and the id of the smart that won the round. The
	 * host sends the same id, the players' data and the rate service, which the client installs
	 * before its own game-over screen.
	 */
	@Override
	public void gameOver(int roundWonSmart, Collection<Integer> smartsId)
	{
		ShowGameOverUiTask showGameOverTask = new ShowGameOverUiTask(this, roundWonSmart);
		getGameScreen().runOnUiThread(showGameOverTask);
		
		if (isMPServer())
		{
			HashMap<Integer, PlayerSmart.Data> datas = createPlayersData(smartsId);
			getMultiPlayerController().rmi(0, GAMEOVER_MID, roundWonSmart, datas, gameManager.getRateService());
		}
	}

	@Override
	public void playSound(int soundId)
	{
		// The host forwards the sound before its own sound setting is checked, so the client
		// decides by its own setting when it runs the same method.
		if (isMPServer())
			getMultiPlayerController().rmi(0, PLAY_SOUND_MID, soundId);
		if (thousandConfig.isSound())
		{
			try
			{
				MediaPlayer mediaPlayer = MediaPlayer.create((Context)getGameScreen(), R.raw.mar);
				// each sound has its own player, released when the sound ends
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}
				});
				mediaPlayer.start();
			}
			catch (Throwable e)
			{
				Log.e(TAG, "playSound erroe", e);
			}
		}
	}
	
	/**
	 * The host forwards the call before posting locally. The task updates the blank card of a home
	 * smart and its blank view.
	 */
	@Override
	public void setVisibleBlankView(int moveSmartId, int homeSmartId, boolean visible)
	{
		SetVisibleBlankViewUiTask uiTask = new SetVisibleBlankViewUiTask();
		uiTask.moveSmartId = moveSmartId;
		uiTask.homeSmartId = homeSmartId;
		uiTask.visible = visible;
		
		if (isMPServer())
			getMultiPlayerController().rmi(0, SET_VISIBLEBLANKVIEW_MID, moveSmartId, homeSmartId, visible);
		
		gameScreen.runOnUiThread(uiTask);
	}
	
	/**
	 * Updates only the first manual-control smart found: its bar name and its name cell in the
	 * scoresheet, tagged cell_c plus the column plus r0 (column 1 gives cell_c1r0). The superclass
	 * then handles the rest of the rename.
	 */
	@Override
	public void setManualPlayerName(String newName)
	{
		for (Smart smart : gameManager.getSmartsMap().values())
		{
			if (!smart.isManualControl())
				continue;
			
			ThousandPlayerBar bar = playersBars.get(smart.getId());
			bar.nameView.setText(newName);
			
			View scoreMainView = scoreFragment.getMainView();
			StringBuilder builder = new StringBuilder();
			builder.append("cell_c").append(smart.getColumn()).append("r0");
			
			TextView textView = (TextView)scoreMainView.findViewWithTag(builder.toString());
			textView.setText(newName);
			break;
		}
		super.setManualPlayerName(newName);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (App.i().DEBUG) Log.d(TAG, "onActivityResult " + resultCode);
		// Activity results are passed on to the multiplayer controller.
		getMultiPlayerController().onActivityResult(requestCode, resultCode, data);
	}
	
	// Executes a call received from the multiplayer peer; the method id selects the handler
	@Override
	public Object methodInvocation(int sessionId, int mId, ObjectInputStream stream) throws IOException
	{
		// The superclass gets the first chance at each call. Each case below reads one Object[]
		// whose elements must come in the order the sender passed to rmi or rmiAndWait, then calls
		// the same local method. Because this side is not the host, those methods draw but do not
		// forward again. Any failure is logged and turned into a plain IOException.
		Object res = super.methodInvocation(sessionId, mId, stream);
		
		switch (mId)
		{
			case SHOW_TYPEYOURMOVE_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					int smartId = (Integer)object[0];
					int faze = (Integer)object[1];
					Status status = (Status)object[2];
					
					// The phase and the host's status are stored before the hint is shown, so the
					// local manager agrees with the host when the player acts.
					gameManager.setMpFaze(faze);
					gameManager.setRemoteStatus(status);
					
					showTypeYourMove(smartId, faze);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case SHOW_PLAYERTENDERVALUE_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					int smartId = (Integer)object[0];
					int value = (Integer)object[1];
					boolean goldRound = (Boolean)object[2];
					
					showPlayerTenderValue(smartId, value, goldRound);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case SHOW_GAMEDIALOG_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					GameDialog gameDialog = (GameDialog)object[0];
					
					showGameDialog(gameDialog);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case SET_PLAYERBAR_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					@SuppressWarnings("unchecked")
					HashMap<Integer, PlayerSmart.Data> datas = (HashMap<Integer, PlayerSmart.Data>)object[0];
					ThousandStatus status = (ThousandStatus)object[1];
					
					// The status and player data are applied before the redraw, because the UI
					// task reads the scores and bids from the smarts.
					gameManager.setRemoteStatus(status);
					Collection<Integer> smartsId = setPalayersData(datas);
					setPlayerBar(smartsId, status);
	
					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case SHOW_DECLARINGTRUMP_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					@SuppressWarnings("unchecked")
					HashMap<Integer, PlayerSmart.Data> datas = (HashMap<Integer, PlayerSmart.Data>)object[0];
					ThousandStatus status = (ThousandStatus)object[1];
					
					gameManager.setRemoteStatus(status);
					Collection<Integer> smartsId = setPalayersData(datas);
					showDeclaringTrump(smartsId, status);
	
					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case GAMEOVER_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					int roundWonSmart = (Integer)object[0];
					@SuppressWarnings("unchecked")
					HashMap<Integer, PlayerSmart.Data> datas = (HashMap<Integer, PlayerSmart.Data>)object[1];
					RateService rs = (RateService)object[2];
					
					// The host's rate service replaces the local one, so the game-over screen and
					// the leaderboard show the host's ratings.
					gameManager.setMpRemoteRS(rs);
					
					Collection<Integer> smartsId = setPalayersData(datas);
					gameOver(roundWonSmart, smartsId);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case FILL_SCORESHEET_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					@SuppressWarnings("unchecked")
					Collection<Integer> smartsId = (Collection<Integer>)object[0];
					Scoresheet scoresheet = (Scoresheet)object[1];
					
					fillScoresheet(smartsId, scoresheet);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case SET_VISIBLEBLANKVIEW_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					int moveSmartId = (Integer)object[0];
					int homeSmartId = (Integer)object[1];
					boolean visible = (Boolean)object[2];

					setVisibleBlankView(moveSmartId, homeSmartId, visible);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			case PLAY_SOUND_MID:
			{
				try
				{
					Object[] object;
					
					object = (Object[])stream.readObject();
					int soundId = (Integer)object[0];

					playSound(soundId);

					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
			// Runs on the host when a client taps a dialog button. A bid dialog sends button key,
			// smart id and value, so with three elements the value is stored as that player's
			// response; a plain dialog sends only the key. The host then closes its own dialog and
			// advances the game with the button key.
			case CLICK_GAMEDIALOG_MID:
			{
				try
				{
					Object[] object;

					object = (Object[])stream.readObject();
					int buttonKey = (Integer)object[0];
					if (object.length >= 3)
					{
						int smartId = (Integer)object[1];
						int value = (Integer)object[2];
						((PlayerSmart)gameManager.getSmartsMap().get(smartId)).setHumanResponse(value);
					}
					gameScreen.runOnUiThread(new DismissGameDialog());
					gameManager.startNextFaze(buttonKey);
					res = true;
				}
				catch (Throwable e)
				{
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
				break;
			}
		}
		return res;
	}
	
	/**
	 * Acts only while a multiplayer game is under way: it stops session 0, starts a new local game
	 * and tells the user the connection failed.
	 */
	@Override
	public void connectionError(MultiPlayerScreenController.Session session)
	{
		MultiPlayerScreenController multiPlayerScreenController = getMultiPlayerController();
		if (multiPlayerScreenController.isMuliplayerGameInProgress())
		{
			multiPlayerScreenController.stopService(0);
			gameManager.startGame(GameManager.START_TYPE_NEW);
			AlertDialogCreator creator = new AlertDialogCreator();
			creator.setMessage(res.getText(R.string.mp_dialog_connection_error));
			creator.setCancelable(true);
			creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
			dm.showDialog(getGameScreen(), creator);
		}
	}

	/**
	 * In a multiplayer session profiles come from the shared remote profile map, so both sides
	 * show the same names; otherwise they are loaded from the game config.
	 */
	@Override
	protected Profile getProfile(int smartId)
	{
		Profile profile;
		if (isMPClient() || isMPServer())
		{
			profile = getMultiPlayerController().getRemoteProfiles().get(smartId);
		}
		else
		{
			profile = (Profile)getGameConfig().loadProfile(smartId);
		}
		return profile;
	}
	
	/**
	 * The host also stores the profile in the remote map that getProfile reads in multiplayer.
	 */
	@Override
	public void setProfile(int smartId, Profile profile)
	{
		super.setProfile(smartId, profile);
		if (isMPServer())
			getMultiPlayerController().getRemoteProfiles().put(smartId, profile);
	}
	
	/**
	 * Must run on the UI thread, as it changes views; the click listeners and dialog tasks call it
	 * from there.
	 */
	public void removeGameDialog()
	{
		gameDialogCont.setVisibility(View.GONE);
		gameDialogCont.removeAllViews();
		showCustomDialog = false;
		gameScreen.onCustomDialog(showCustomDialog);
	}

	/**
	 * Packs the data of each listed smart, keyed by its id, for sending to the client. Every id
	 * must belong to a PlayerSmart, since each smart is cast.
	 */
	private HashMap<Integer, PlayerSmart.Data> createPlayersData(Collection<Integer> smartsId)
	{
		HashMap<Integer, PlayerSmart.Data> playersData = new HashMap<Integer, PlayerSmart.Data>(smartsId.size());
		for (int smartId : smartsId)
		{
			PlayerSmart playerSmart = (PlayerSmart)gameManager.getSmartsMap().get(smartId);
			playersData.put(smartId, playerSmart.getData());
		}
		return playersData;
	}

	/**
	 * Counterpart of createPlayersData: stores each received data in the matching local
	 * PlayerSmart and returns the ids, in the key order of the received map, for the redraw that
	 * follows.
	 */
	private Collection<Integer> setPalayersData(HashMap<Integer, PlayerSmart.Data> playersData)
	{
		ArrayList<Integer> smartsId = new ArrayList<Integer>(playersData.size());
		for (int smartId : playersData.keySet())
		{
			PlayerSmart.Data data = playersData.get(smartId);
			PlayerSmart playerSmart = (PlayerSmart)gameManager.getSmartsMap().get(smartId);
			playerSmart.setData(data);
			smartsId.add(smartId);
		}
		return smartsId;
	}

	/**
	 * Asks before resetting the ratings. On yes, the ratings are reset and saved, a new
	 * leaderboard dialog is opened with the empty table, and then the old dialog, whose id is set
	 * by showStatisticScreen, is dismissed.
	 */
	private final class ResetRateClickListener implements View.OnClickListener
	{
		int dialogId;

		@Override
		public void onClick(View v)
		{
			Runnable yesAction = new Runnable()
			{
				public void run()
				{
					RateService rs = gameManager.getRateService();
					rs.reset();
					thousandConfig.saveRating(rs);
					showStatisticScreen();
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			};
			AlertDialogCreator creator = new AlertDialogCreator();
			creator.setMessage(res.getText(R.string.leaderboard_dialog_reset));
			creator.setPositiveButton(res.getText(R.string.dialog_yes), yesAction);
			creator.setNegativeButton(res.getText(R.string.dialog_no), null);
			creator.setCancelable(true);
			dm.showDialog(getGameScreen(), creator);
		}
		
	}
	
	/**
	 * Builds a ThousandPlayerBar for each player smart from views named by its column: the toast
	 * views are found by resource ids made with getIdentifier, the rest by tags, so column 2 uses
	 * tostPlayerCont_2 and namePlayer_2. It also finds the dialog container and move hint,
	 * registers the scoresheet scroller as a layout listener, and fills the icon tables.
	 */
	private final class InitViewsUiTask implements Runnable
	{

		@SuppressLint("UseSparseArrays")
		@Override
		public void run()
		{
			if (App.i().DEBUG)
				Log.d(TAG, "initViews");
			View mainView = gameScreen.getMainView();
			Context context = (Context)getGameScreen();
			final Resources res = context.getResources();
			String packageName = context.getPackageName();
			for (Smart smart : gameManager.getSmartsMap().values())
			{
				if (smart.getName() == GameManager.SMART_NAME_PLAYER)
				{
					ThousandPlayerBar bar = new ThousandPlayerBar();
					int playerColumh = smart.getColumn();
					int tostPlayerContResId = res.getIdentifier("tostPlayerCont_" + playerColumh, "id", packageName);
					int tostTextPlayerResId = res.getIdentifier("tostTextPlayer_" + playerColumh, "id", packageName);
					int tostImagePlayerResId = res.getIdentifier("tostImagePlayer_" + playerColumh, "id", packageName);
					
					bar.tostPlayerContView = (ViewGroup)mainView.findViewById(tostPlayerContResId);
					bar.tostTextView = (TextView)mainView.findViewById(tostTextPlayerResId);
					bar.tostImageView = (ImageView)mainView.findViewById(tostImagePlayerResId);
					bar.nameView = (TextView)mainView.findViewWithTag("namePlayer_" + playerColumh);
					bar.scoreView = (TextView)mainView.findViewWithTag("scorePlayer_" + playerColumh);
					bar.tenderView = (TextView)mainView.findViewWithTag("wordPlayer_" + playerColumh);
					bar.trumpView = (ImageView)mainView.findViewWithTag("trumpPlayer_" + playerColumh);
					bar.barrelView = (ImageView)mainView.findViewWithTag("barrelPlayer_" + playerColumh);
					
					
					playersBars.put(smart.getId(), bar);
				}
			}
			gameDialogCont = (ViewGroup)mainView.findViewById(R.id.gameDialogCont);
			yourMoveView = (TextView)mainView.findViewById(R.id.text_your_move);
			ViewTreeObserver observer = mainView.getViewTreeObserver();
			// A dead or missing observer is skipped; then the table is not scrolled on layout.
			if (observer != null && observer.isAlive())
			{
				observer.addOnGlobalLayoutListener(fillScoresheetUiTask);
			}

			// Key 0 in both trump tables is the ace icon, chosen when a player declared an ace
			// trump rather than a suit.
			trumpSmallImages.put(0, R.drawable.ace_small);
			trumpSmallImages.put(Card.SUIT_SPADES, R.drawable.spades_small);
			trumpSmallImages.put(Card.SUIT_CLUBS, R.drawable.clubs_small);
			trumpSmallImages.put(Card.SUIT_DIAMONDS, R.drawable.diamonds_small);
			trumpSmallImages.put(Card.SUIT_HEARTS, R.drawable.hearts_small);

			trumpImages.put(0, R.drawable.ace);
			trumpImages.put(Card.SUIT_SPADES, R.drawable.spades);
			trumpImages.put(Card.SUIT_CLUBS, R.drawable.clubs);
			trumpImages.put(Card.SUIT_DIAMONDS, R.drawable.diamonds);
			trumpImages.put(Card.SUIT_HEARTS, R.drawable.hearts);

			// scoresheet attribute -> (value -> icon)
			HashMap<Integer, Integer> subTable = new HashMap<Integer, Integer>(2);
			subTable.put(Scoresheet.MASK_ALIVE, R.drawable.barrel);
			subTable.put(Scoresheet.MASK_REMOVE, R.drawable.barrel_cross);
			attrImages.put(Scoresheet.BARREL, subTable);
			
			subTable = new HashMap<Integer, Integer>(2);
			subTable.put(Scoresheet.MASK_ALIVE, R.drawable.rosp);
			subTable.put(Scoresheet.MASK_REMOVE, R.drawable.rosp_cross);
			attrImages.put(Scoresheet.ROSP, subTable);
			
			subTable = new HashMap<Integer, Integer>(2);
			subTable.put(Scoresheet.MASK_ALIVE, R.drawable.bolt);
			subTable.put(Scoresheet.MASK_REMOVE, R.drawable.bolt_cross);
			attrImages.put(Scoresheet.BOLT, subTable);
			
			subTable = new HashMap<Integer, Integer>(2);
			// BOLT2 uses the same icons as BOLT.
			subTable.put(Scoresheet.MASK_ALIVE, R.drawable.bolt);
			subTable.put(Scoresheet.MASK_REMOVE, R.drawable.bolt_cross);
			attrImages.put(Scoresheet.BOLT2, subTable);
			
			subTable = new HashMap<Integer, Integer>(1);
			subTable.put(Scoresheet.MASK_ALIVE, R.drawable.is555);
			attrImages.put(Scoresheet.IS555, subTable);
		}

	}

	/**
	 * Fills the score page: for each player column, row 0 holds the name, row 1 the live bolt
	 * count from both bolt attributes, row 2 the ROSP count and row 3 the BARREL sum, followed by
	 * one table row per round. As a layout listener it scrolls the round table to the bottom, so
	 * the latest round stays in view.
	 */
	private final class FillScoresheetUiTask implements Runnable, ViewTreeObserver.OnGlobalLayoutListener
	{
		Collection<Integer> smartsId;
		Scoresheet scoresheet;
		ScrollView downScroll;
		
		@SuppressLint("InflateParams")
		@Override
		public void run()
		{
			View scoreMainView = scoreFragment.getMainView();
			Context context = (Context)getGameScreen();
			LayoutInflater mInflater = LayoutInflater.from(context);

			TableLayout downTable = (TableLayout)scoreMainView.findViewById(R.id.downTable);
			downScroll = (ScrollView)scoreFragment.getMainView().findViewById(R.id.downScroll);

			TextView textView;
			StringBuilder cellId;
			Map<Integer, Smart> smartsMap = gameManager.getSmartsMap();
			for (Integer smartId : smartsId)
			{
				Smart smart = smartsMap.get(smartId);
				if (smart.getName() == GameManager.SMART_NAME_PLAYER)
				{
					cellId = new StringBuilder("cell_c");
					cellId.append(smart.getColumn()).append("r0");
					textView = (TextView)scoreMainView.findViewWithTag(cellId.toString());
					textView.setText(getPlayerNameById(smart.getId()));

					cellId = new StringBuilder("cell_c");
					cellId.append(smart.getColumn()).append("r1");
					textView = (TextView)scoreMainView.findViewWithTag(cellId.toString());
					int boltCount = scoresheet.calculateColumnSum(smart.getId(), Scoresheet.BOLT, Scoresheet.MASK_ALIVE) + scoresheet.calculateColumnSum(smart.getId(), Scoresheet.BOLT2, Scoresheet.MASK_ALIVE);
					textView.setText(String.valueOf(boltCount));

					cellId = new StringBuilder("cell_c");
					cellId.append(smart.getColumn()).append("r2");
					textView = (TextView)scoreMainView.findViewWithTag(cellId.toString());
					textView.setText(String.valueOf(scoresheet.calculateColumnSum(smart.getId(), Scoresheet.ROSP, Scoresheet.MASK_ALIVE)));

					cellId = new StringBuilder("cell_c");
					cellId.append(smart.getColumn()).append("r3");
					textView = (TextView)scoreMainView.findViewWithTag(cellId.toString());
					textView.setText(String.valueOf(scoresheet.calculateColumnSum(smart.getId(), Scoresheet.BARREL, 4)));

					// An empty scoresheet clears every round row; otherwise existing rows are
					// reused and only missing rows are inflated.
					if (scoresheet.size() == 0)
						downTable.removeAllViews();
					for (int numRound = 0; numRound < scoresheet.size(); ++numRound)
					{
						View view;
						// Rows are added one at a time as needed: with 2 rows and 3 rounds, round
						// index 2 inflates a third row.
						if (downTable.getChildCount() < numRound + 1)
						{
							view = mInflater.inflate(R.layout.thousand_score_row, null);
							downTable.addView(view);
						}
						else
							view = downTable.getChildAt(numRound);
						
						TextView score = (TextView)view.findViewWithTag("score_c" + smart.getColumn());
						// Compares this round's score with the previous one; for round 0 the
						// previous index passed is -1.
						boolean isScoreNotChanged = scoresheet.getValue(numRound - 1, smart.getId(), Scoresheet.SCORE) == scoresheet.getValue(numRound, smart.getId(), Scoresheet.SCORE);
						boolean isBolt = isScoreNotChanged && scoresheet.getBool(numRound, smart.getId(), Scoresheet.BOLT, 3);
						// A dash is shown instead of the total when the score did not change and
						// the round carries the BOLT attribute under the mask given here.
						score.setText(isBolt ? "-" : String.valueOf(scoresheet.getValue(numRound, smart.getId(), Scoresheet.SCORE)));
						
						boolean isGoldRound = scoresheet.getBool(numRound, smart.getId(), Scoresheet.GOLD, Scoresheet.MASK_ALIVE);
						score.setTextAppearance(context, isGoldRound ? R.style.TextValueGoldTableScore : R.style.TextValueTableScore);
			
						ImageView attr = (ImageView)view.findViewWithTag("attr_c" + smart.getColumn());
						ImageView attr2 = (ImageView)view.findViewWithTag("attr2_c" + smart.getColumn());
						boolean isAttr = false;
						boolean isAttr2 = false;

						// at most one icon per attribute: the first goes to attr, the next to attr2
						for (Integer key : attrImages.keySet())
						{
							for (Integer key2 : attrImages.get(key).keySet())
							{
								if (scoresheet.getBool(numRound, smart.getId(), key, key2))
								{
									if (!isAttr)
									{
										attr.setImageResource(attrImages.get(key).get(key2));
										isAttr = true;
										break;
									}
									if (!isAttr2)
									{
										attr2.setImageResource(attrImages.get(key).get(key2));
										isAttr2 = true;
									}
									break;
								}
							}

						}

					}

				}

			}

		}

		@Override
		public void onGlobalLayout()
		{
			// The scroll view is found lazily, because layout may happen before the score page has
			// a main view; in that case nothing is scrolled.
			if (downScroll == null)
			{
				View mainView = scoreFragment.getMainView();
				if (mainView == null)
					return;
					
				downScroll = (ScrollView)mainView.findViewById(R.id.downScroll);
				downScroll.setScrollbarFadingEnabled(true);
			}
			downScroll.fullScroll(View.FOCUS_DOWN);
		}
	}
	
	private final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable
	{

		private int listMenuDialogId = -1;
		
		/**
		 * The dialog id is captured before the field is reset, and the dismiss is posted 200 ms
		 * later; the field goes back to -1 at once so the next showListMenu opens a fresh menu.
		 * The adapter item id is then dispatched as the menu id.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			final int dialogId = listMenuDialogId;
			View mainView = getGameScreen().getMainView();
			mainView.postDelayed(new Runnable()
			{
				public void run()
				{
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			}, 200);
			listMenuDialogId = -1;
			listMenuSelected((int)id);
		}
		
		/**
		 * Used as the menu dialog's negative action, so closing the dialog that way also clears
		 * the stored id.
		 */
		public void run()
		{
			listMenuDialogId = -1;
		}
	}
	
	/**
	 * A null text hides the hint with INVISIBLE, so the hint's place in the layout is kept.
	 */
	private final class ShowYoreMoveTextUiTask implements Runnable
	{
		private String text;

		@Override
		public void run()
		{
			boolean visible = text != null;
			if (visible)
			{
				yourMoveView.setVisibility(View.VISIBLE);
				yourMoveView.setText(text);
			}
			else
			{
				yourMoveView.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Shows a dialog with the player's name as title, a body and up to two buttons. A button text
	 * id of 0 hides that button. The left button reports key -1 and the right one -2 to
	 * GameDialogButtonClickListener.
	 */
	private final class ShowGameDialogUiTask implements Runnable
	{
		int smartId;

		int leftButtonTextId;

		int rightButtonTextId;

		CharSequence bodyText;

		@Override
		public void run()
		{
			if (App.i().DEBUG)
				Log.d(TAG, "ShowGameDialogUiTask run");
			
			gameDialogCont.setVisibility(View.VISIBLE);
			Context context = (Context)getGameScreen();
			LayoutInflater mInflater = LayoutInflater.from(context);
			View view = mInflater.inflate(R.layout.game_dialog_title_text_2button, null);
			{
				// Only one dialog view is kept: any earlier dialog is removed before the new one
				// is added.
				gameDialogCont.removeAllViews();
				gameDialogCont.addView(view);
			}
			
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView bodyTextView = (TextView)view.findViewById(R.id.bodyText);
			Button leftButton = (Button)view.findViewById(R.id.leftButton);
			Button rightButton = (Button)view.findViewById(R.id.rightButton);
			
			title.setText(getPlayerNameById(smartId));

			leftButton.setOnClickListener(new GameDialogButtonClickListener(-1));
			if (rightButtonTextId != 0)
			{
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new GameDialogButtonClickListener(-2));
				rightButton.setText(rightButtonTextId);
			}
			else
			{
				rightButton.setVisibility(View.GONE);
			}

			bodyTextView.setText(bodyText);
			if (leftButtonTextId != 0)
			{
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText(leftButtonTextId);
			}
			else
			{
				leftButton.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Shows the bid in the toast above the player's bar and in the bar's bid field, then hides the
	 * toast after the custom pass period. A value of 0 or below shows the pass text. The manual
	 * player's bar uses the South styles, and a positive bid in a gold round uses the gold style.
	 */
	private final class ShowPlayerTenderValueUiTask implements Runnable
	{
		int smartId;
		int value;
		boolean goldRound;
		
		@Override
		public void run()
		{
			ThousandPlayerBar bar = playersBars.get(smartId);
			// The bar's toast container holds its running timer as its tag; cancelling it keeps an
			// older timer from hiding this new toast early.
			CountDownTimer tPrev = (CountDownTimer)bar.tostPlayerContView.getTag();
			if (tPrev != null)
				tPrev.cancel();
			bar.tostPlayerContView.setVisibility(View.VISIBLE);
			bar.tenderView.setVisibility(View.VISIBLE);
			boolean isManualSmart = gameManager.getManualControlSmartId() == smartId;
			int goldRoundStyleId = isManualSmart ? R.style.TextTenderGoldSouth : R.style.TextTenderGold;
			int normRoundStyleId = isManualSmart ? R.style.TextNameSouth : R.style.TextName;
			bar.tostTextView.setVisibility(View.VISIBLE);
			bar.tostImageView.setVisibility(View.GONE);
			if (value > 0)
			{
				String valueStr = String.valueOf(value);
				bar.tostTextView.setText(valueStr);
				bar.tenderView.setText(valueStr);
				if (goldRound)
					bar.tenderView.setTextAppearance((Context)getGameScreen(), goldRoundStyleId);
				else
					bar.tenderView.setTextAppearance((Context)getGameScreen(), normRoundStyleId);
			}
			else
			{
				bar.tostTextView.setText(R.string.nine_game_pass);
				bar.tenderView.setText(R.string.nine_game_pass);
				bar.tenderView.setTextAppearance((Context)getGameScreen(), normRoundStyleId);
			}

			int period = thousandCustom.getShowPassPeriod(); 
			// The tick interval is half the period and onTick does nothing; only onFinish matters,
			// hiding the toast and clearing the tag. The bid field itself stays visible.
			final CountDownTimer t = new CountDownTimer(period, period/2)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}
				@Override
				public void onFinish()
				{
					bar.tostPlayerContView.setVisibility(View.GONE);
					bar.tostPlayerContView.setTag(null);
				}
			}.start();
			bar.tostPlayerContView.setTag(t);
		}
	}

	/**
	 * Handles a plain dialog button. The dialog is removed first. A client only sends the button
	 * key to the host, which advances the game; otherwise the game advances here, and a host then
	 * sends a dismiss so the client's copy of the dialog closes.
	 */
	private class GameDialogButtonClickListener implements View.OnClickListener
	{
		int buttonKey;

		public GameDialogButtonClickListener(int positive)
		{
			buttonKey = positive;
		}

		@Override
		public void onClick(View v)
		{
			if (App.i().DEBUG)
				Log.d(TAG, "GameDialogButtonClickListener onClick");
			
			removeGameDialog();
			if (isMPClient())
			{
				getMultiPlayerController().rmi(0, CLICK_GAMEDIALOG_MID, buttonKey);
			}
			else
			{
				gameManager.startNextFaze(buttonKey);
				if (isMPServer())
					getMultiPlayerController().rmi(0, SHOW_GAMEDIALOG_MID, new ThousandGameDialog.DialogDismiss());
			}
		}
	}
	
	/**
	 * Updates the score of each player bar. For the player who declared the trump or an ace trump,
	 * it plays sound 0, shows the trump icon as a timed toast and marks the bar with the small
	 * trump icon; every other player's trump mark is hidden.
	 */
	private final class ShowDeclaringTrumpUiTask implements Runnable
	{
		Collection<Integer> smartsId;
		ThousandStatus status;
		
		@Override
		public void run()
		{
			Map<Integer, Smart> smartsMap = gameManager.getSmartsMap();
			for(int id : smartsId)
			{
				Smart smart = smartsMap.get(id);
				if (smart.getName() == GameManager.SMART_NAME_PLAYER)
				{
					PlayerSmart playerSmart = (PlayerSmart)smart;

					ThousandPlayerBar bar = playersBars.get(smart.getId());
							String scoreStr = String.valueOf(playerSmart.getScore());
							bar.scoreView.setText(scoreStr);

					if (status.getPlayerIdSetTramp() == id || status.getPlayerIdSetAceTrump() == id)
					{
						// Called on the UI thread; when hosting, playSound also forwards the sound
						// to the client.
						playSound(0);
						CountDownTimer tPrev = (CountDownTimer)bar.tostPlayerContView.getTag();
						if (tPrev != null)
							tPrev.cancel();
						bar.tostPlayerContView.setVisibility(View.VISIBLE);
						bar.tostTextView.setVisibility(View.GONE);
						bar.tostImageView.setVisibility(View.VISIBLE);
						// Suit 0 selects the ace icon when this player declared an ace trump
						// rather than a suit trump.
						int suitTrump = status.getPlayerIdSetTramp() == id ? status.getSuitTrump() : 0;
						bar.tostImageView.setImageResource(trumpImages.get(suitTrump));
						
						int period = thousandCustom.getShowPassPeriod(); 
						final CountDownTimer t = new CountDownTimer(period, period/2)
						{
							@Override
							public void onTick(long millisUntilFinished)
							{
							}
							@Override
							public void onFinish()
							{
								bar.tostPlayerContView.setVisibility(View.GONE);
								bar.tostPlayerContView.setTag(null);
							}
						}.start();
						bar.tostPlayerContView.setTag(t);
						
						bar.trumpView.setVisibility(View.VISIBLE);
						bar.trumpView.setImageResource(trumpSmallImages.get(suitTrump));
					}
					else
					{
						bar.trumpView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Shows a timed or lasting text above a player's bar. A smart id of 0, or one without a bar,
	 * hides every bar's toast through a fresh 200 ms timer. The manual player's own bar never
	 * shows the text.
	 */
	private final class ShowGameTostUiTask implements Runnable
	{
		String text;
		int smartId;
		int period = 0;
		int lastSmartId = 0;

		@Override
		public void run()
		{
			if (smartId == 0 || !playersBars.containsKey(smartId))
			{
				for (ThousandPlayerBar bar : playersBars.values())
				{
					CountDownTimer tPrev = (CountDownTimer)bar.tostPlayerContView.getTag();
					if (tPrev != null)
						tPrev.cancel();
					startCountDownTimer(bar, 200);
				}
			}
			else
			{
				final ThousandPlayerBar bar = playersBars.get(smartId);
				CountDownTimer tPrev = (CountDownTimer)bar.tostPlayerContView.getTag();
				if (tPrev != null)
					tPrev.cancel();
				
				// Hides the previous thinker's toast at once, unless it is the same player or has
				// no bar.
				if (lastSmartId != 0 && lastSmartId != smartId && playersBars.containsKey(lastSmartId))
				{
					ThousandPlayerBar lastBar;
					lastBar = playersBars.get(lastSmartId);
					CountDownTimer tLast = (CountDownTimer)lastBar.tostPlayerContView.getTag();
					if (tLast != null)
						tLast.cancel();
					lastBar.tostPlayerContView.setVisibility(View.GONE);
					lastBar.tostPlayerContView.setTag(null);
				}
				if (smartId == gameManager.getManualControlSmartId())
				{
					bar.tostPlayerContView.setVisibility(View.GONE);
					bar.tostPlayerContView.setTag(null);
				}
				else
				{
					bar.tostPlayerContView.setVisibility(View.VISIBLE);
					bar.tostTextView.setVisibility(View.VISIBLE);
					bar.tostImageView.setVisibility(View.GONE);
					bar.tostTextView.setText(text);
					if (period != 0)
						startCountDownTimer(bar, period);
				}
			}
		}
		
		/**
		 * Starts a timer that hides the toast when it ends and stores it in the container's tag,
		 * so the next toast on this bar can cancel it.
		 */
		private void startCountDownTimer(final ThousandPlayerBar bar, long millisInFuture)
		{
			final CountDownTimer t = new CountDownTimer(millisInFuture, millisInFuture/2)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}
				@Override
				public void onFinish()
				{
					bar.tostPlayerContView.setVisibility(View.GONE);
					bar.tostPlayerContView.setTag(null);
				}
			}.start();
			bar.tostPlayerContView.setTag(t);
		}
	}
	
	/**
	 * Posted when a dismiss dialog arrives or when the host reports a client click; it clears the
	 * dialog container on the UI thread and reports that no dialog is shown.
	 */
	private final class DismissGameDialog implements Runnable
	{

		@Override
		public void run()
		{
			gameDialogCont.setVisibility(View.GONE);
			gameDialogCont.removeAllViews();
			showCustomDialog = false;
			gameScreen.onCustomDialog(showCustomDialog);
		}
		
	}
	
	/**
	 * Bid dialog for the widow phase. Only the manual-control smart sees it; for anyone else any
	 * dialog present is removed. The bid starts at currentTenderValue, which is the lowest allowed
	 * bid, so minus starts disabled. Right is pass, left accepts the number in the field.
	 */
	private class ShowDialogTenderWidowUiTask implements Runnable
	{
		int smartId;
		
		int currentTenderValue;
		
		int step;
		
		int maxTenderValue;

		EditText editText;

		ImageButton plus;

		ImageButton minus;

		@Override
		public void run()
		{
			if (smartId != gameManager.getManualControlSmartId())
			{
				removeGameDialog();
			}
			else
			{
				gameDialogCont.setVisibility(View.VISIBLE);
				Context context = (Context)getGameScreen();
				LayoutInflater mInflater = LayoutInflater.from(context);
				View view = mInflater.inflate(R.layout.game_dialog_tender_select, null);
				{
					gameDialogCont.removeAllViews();
					gameDialogCont.addView(view);
				}
				
				TextView title = (TextView)view.findViewById(R.id.title);
				minus = (ImageButton)view.findViewById(R.id.minusButton);
				plus = (ImageButton)view.findViewById(R.id.plusButton);
				editText = (EditText)view.findViewById(R.id.tenderText);
				TextView bodyText = (TextView)view.findViewById(R.id.bodyText);
				Button leftButton = (Button)view.findViewById(R.id.leftButton);
				Button rightButton = (Button)view.findViewById(R.id.rightButton);
				View midButton = view.findViewById(R.id.midlButton);
				
				midButton.setVisibility(View.GONE);
				rightButton.setText(R.string.dialog_pass);
				title.setText(getPlayerNameById(smartId));

				editText.setText(String.valueOf(currentTenderValue));
				bodyText.setText(R.string.thousand_game_dialog_thender_text);
				
				minus.setEnabled(false);
				minus.setOnClickListener(new MinusClickListener());
				plus.setOnClickListener(new PlusClickListener());

				minus.setOnLongClickListener(new MinusLongClickListener());
				plus.setOnLongClickListener(new PlusLongClickListener());
				
				leftButton.setOnClickListener(new ButtonClickListener(-1));
				rightButton.setOnClickListener(new ButtonClickListener(-2));
			}
		}
		
		// The field takes typed digits too: an empty field counts as the lowest bid. The buttons and
		// the game keep a typed bid between the lowest and the highest
		int getTenderValue()
		{
			String text = editText.getText().toString();
			return text.length() == 0 ? currentTenderValue : Integer.parseInt(text);
		}
		
		/**
		 * Button -1 sends the bid from the field; -2 and -3 send 0. A client sends key, smart id
		 * and value, which makes the host's CLICK_GAMEDIALOG_MID handler store the value;
		 * otherwise the value is stored as the human response before the game advances with the
		 * key.
		 */
		class ButtonClickListener extends GameDialogButtonClickListener
		{
			public ButtonClickListener(int positive)
			{
				super(positive);
			}

			@Override
			public void onClick(View v)
			{
				removeGameDialog();
				int value = 0;
				if (buttonKey == -1)
					value = getTenderValue();
				if (isMPClient())
				{
					getMultiPlayerController().rmi(0, CLICK_GAMEDIALOG_MID, buttonKey, smartId, value);
				}
				else
				{
					((PlayerSmart)gameManager.getSmartsMap().get(smartId)).setHumanResponse(value);
					gameManager.startNextFaze(buttonKey);
					if (isMPServer())
						getMultiPlayerController().rmi(0, SHOW_GAMEDIALOG_MID, new ThousandGameDialog.DialogDismiss());
				}
			}
		}

		/**
		 * Lowers the bid by one step and disables minus once the lowest bid is reached: from 120
		 * with step 10 and lowest 110, one tap gives 110 and disables minus.
		 */
		class MinusClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				int value = getTenderValue();
				value -= step;
				plus.setEnabled(true);
				if (value <= currentTenderValue)
					v.setEnabled(false);
				editText.setText(String.valueOf(value));
			}
		}
		
		/**
		 * Raises the bid by one step and disables plus once the highest bid is reached: from 120
		 * with step 10 and highest 130, one tap gives 130 and disables plus.
		 */
		class PlusClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				int value = getTenderValue();
				value += step;
				minus.setEnabled(true);
				if (value >= maxTenderValue)
					v.setEnabled(false);
				editText.setText(String.valueOf(value));
			}
		}

		/**
		 * A long press jumps straight to the highest bid; a long press on minus jumps to the
		 * lowest.
		 */
		class PlusLongClickListener implements View.OnLongClickListener
		{
			@Override
			public boolean onLongClick(View v)
			{
				editText.setText(String.valueOf(maxTenderValue));
				plus.setEnabled(false);
				minus.setEnabled(true);
				return true;
			}
		}
		
		class MinusLongClickListener implements View.OnLongClickListener
		{
			@Override
			public boolean onLongClick(View v)
			{
				editText.setText(String.valueOf(currentTenderValue));
				minus.setEnabled(false);
				plus.setEnabled(true);
				return true;
			}
		}

	}
	
	/**
	 * Bid dialog shown after the discard. It adds a middle assign button, shown only when isAssign
	 * is set, and its right button is labelled cancel. With a step of 0 the field and plus stay
	 * disabled and the gold-round text is used, so the current value can only be accepted.
	 * currentTenderValue is not raised by a step here, so the dialog opens at the bid already
	 * made.
	 */
	private final class ShowDialogAfteDownCardsUiTask extends ShowDialogTenderWidowUiTask implements Runnable
	{
		boolean isAssign;

		@Override
		public void run()
		{
			if (smartId != gameManager.getManualControlSmartId())
			{
				removeGameDialog();
			}
			else
			{
				gameDialogCont.setVisibility(View.VISIBLE);
				Context context = (Context)getGameScreen();
				LayoutInflater mInflater = LayoutInflater.from(context);
				View view = mInflater.inflate(R.layout.game_dialog_tender_select, null);
				{
					gameDialogCont.removeAllViews();
					gameDialogCont.addView(view);
				}
				
				TextView title = (TextView)view.findViewById(R.id.title);
				minus = (ImageButton)view.findViewById(R.id.minusButton);
				plus = (ImageButton)view.findViewById(R.id.plusButton);
				editText = (EditText)view.findViewById(R.id.tenderText);
				TextView bodyText = (TextView)view.findViewById(R.id.bodyText);
				Button leftButton = (Button)view.findViewById(R.id.leftButton);
				Button rightButton = (Button)view.findViewById(R.id.rightButton);
				Button neutralButton = (Button)view.findViewById(R.id.midlButton);
				
				rightButton.setText(R.string.dialog_cancel);
				neutralButton.setText(R.string.dialog_assign);
				
				neutralButton.setVisibility(isAssign ? View.VISIBLE : View.GONE);
				
				title.setText(getPlayerNameById(smartId));

				editText.setText(String.valueOf(currentTenderValue));
				bodyText.setText(step > 0 ? R.string.thousand_game_dialog_afte_thender_text : R.string.thousand_game_dialog_afte_gold_thender_text);
				
				editText.setEnabled(step > 0);
				minus.setEnabled(false);
				// Plus starts enabled only if the bid can still go up, with a positive step and
				// room below the highest bid.
				plus.setEnabled(currentTenderValue < maxTenderValue && step > 0);
				minus.setOnClickListener(new MinusClickListener());
				plus.setOnClickListener(new PlusClickListener());

				minus.setOnLongClickListener(new MinusLongClickListener());
				plus.setOnLongClickListener(new PlusLongClickListener());
				
				leftButton.setOnClickListener(new ButtonClickListener(-1));
				rightButton.setOnClickListener(new ButtonClickListener(-2));
				// Key -3 reports the assign choice with a value of 0.
				neutralButton.setOnClickListener(new ButtonClickListener(-3));
			}
		}
		
	}
	/**
	 * Redraws each player bar from the smart's state: score, name, trump mark, barrel mark and
	 * bid. A positive bid is shown as a number; a negative bid keeps the pass text but hides the
	 * field with INVISIBLE; a bid of 0 shows the pass text.
	 */
	private final class SetPlayerBarUiTask implements Runnable
	{
		Collection<Integer> smartsId;
		ThousandStatus status;
		
		@Override
		public void run()
		{
			Map<Integer, Smart> smartsMap = gameManager.getSmartsMap();
			for(int id : smartsId)
			{
				Smart smart = smartsMap.get(id);
				if (smart.getName() == GameManager.SMART_NAME_PLAYER)
				{
					PlayerSmart playerSmart = (PlayerSmart)smart;

							ThousandPlayerBar bar = playersBars.get(smart.getId());
							String scoreStr = String.valueOf(playerSmart.getScore());
							String nameStr = getPlayerNameById(smart.getId());
							bar.scoreView.setText(scoreStr);
							bar.nameView.setText(nameStr);

							if (status.getPlayerIdSetTramp() == id || status.getPlayerIdSetAceTrump() == id)
							{
								bar.trumpView.setVisibility(View.VISIBLE);
								// For an ace trump declarer the suit key is 0, which maps to the
								// small ace icon.
								bar.trumpView.setImageResource(trumpSmallImages.get(status.getPlayerIdSetTramp() == id ? status.getSuitTrump() : 0));
							}
							else
							{
								bar.trumpView.setVisibility(View.GONE);
							}
							
							if (playerSmart.isBarrel())
								bar.barrelView.setVisibility(View.VISIBLE);
							else
								bar.barrelView.setVisibility(View.GONE);
							
							try
							{
								boolean isManualSmart = gameManager.getManualControlSmartId() == smart.getId();
								// The gold style is used only in a gold round and only for a
								// player with a positive bid; the manual player's bar uses the
								// South styles. An error while styling is logged and the rest of
								// the bar is still drawn.
								boolean goldRound = gameManager.getReferee().getStatus().isGoldRound() && playerSmart.getValueTender() > 0;
								int tenderStyleId = isManualSmart ? R.style.TextTenderGoldSouth : R.style.TextTenderGold;
								int normRoundStyleId = isManualSmart ? R.style.TextNameSouth : R.style.TextName;
								bar.tenderView.setTextAppearance((Context)getGameScreen(), goldRound ? tenderStyleId : normRoundStyleId);
							}
							catch (Exception e)
							{
								Log.e(TAG, "tenderView setTextAppearance error", e);
							}
							
							if (playerSmart.getValueTender() > 0)
							{
								String valueStr = String.valueOf(playerSmart.getValueTender());
								bar.tenderView.setText(valueStr);
								bar.tenderView.setVisibility(View.VISIBLE);
							}
							else if (playerSmart.getValueTender() < 0)
							{
								bar.tenderView.setText(R.string.nine_game_pass);
								bar.tenderView.setVisibility(View.INVISIBLE);
							}
							else
							{
								bar.tenderView.setText(R.string.nine_game_pass);
								bar.tenderView.setVisibility(View.VISIBLE);
							}
				}
			}
		}
	}
	
	/**
	 * If the moving smart is unknown or under manual control, the given home smart's blank card
	 * flag and blank view follow the visible flag. Otherwise every home smart's blank card is
	 * switched off and its blank view hidden, whatever the flag says.
	 */
	private final class SetVisibleBlankViewUiTask implements Runnable
	{
		int moveSmartId;
		int homeSmartId;
		boolean visible;
		
		@Override
		public void run()
		{
			Smart moveSmart = gameManager.getSmartsMap().get(moveSmartId);
			if (moveSmart == null || moveSmart.isManualControl())
			{
				Smart homeSmart = gameManager.getSmartsMap().get(homeSmartId);
				homeSmart.getBlankCard().setAttr(Card.FLAG_VIS, visible);
				CardContainer cardContainer = gameScreen.getCardContainers().get(homeSmartId);
				if (cardContainer != null)
				{
					View blankView = cardContainer.getBlankView();
					// 0 and 4 are the values of View.VISIBLE and View.INVISIBLE.
					blankView.setVisibility(visible ? 0 : 4);
				}
			}
			else
			{
				for (Smart homeSmart : gameManager.getSmartsMap().values())
				{
					if (homeSmart.getName() == GameManager.SMART_NAME_HOME)
					{
						homeSmart.getBlankCard().setAttr(Card.FLAG_VIS, false);
						CardContainer cardContainer = gameScreen.getCardContainers().get(homeSmart.getId());
						if (cardContainer != null)
						{
							View blankView = cardContainer.getBlankView();
							blankView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
		
	}
}
