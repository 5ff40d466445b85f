/*
 * Runs the Android game screen for the Nine card game. The constructor loads a saved game or
 * creates a new manager and registers itself as the manager's listener. Manager callbacks for
 * moves, passes, round wins, score changes and game over each fill a small Runnable task and post
 * it through runOnUiThread, so the view changes they cause run on the UI thread. initViews must
 * run before any callback that reaches playersBars, bankView or yourMoveView, because those views
 * are looked up there. Menus, the leaderboard and confirm dialogs are shown through the display
 * manager, and listener objects keep the returned dialog ids so they can later dismiss the right
 * dialog.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.game.nine.NineGameDialog;
import ru.belnotra.thousandplus.android.game.nine.NineGameListener;
import ru.belnotra.thousandplus.android.game.nine.NineGameManager;
import ru.belnotra.thousandplus.android.game.nine.NineSmart;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.PlayerBarView;
import ru.belnotra.thousandplus.client.configuration.NineConfig;
import ru.belnotra.thousandplus.client.customization.NineCustom;
import ru.belnotra.thousandplus.client.ui.NineGameScreen;

public class NineGameScreenController extends GameScreenController implements NineGameListener
{
    protected NineGameManager gameManager;
    
    private NineGameScreen gameScreen;
    
    /**
     * A single listener serves the whole game menu. It keeps the id of the open menu dialog, or -1
     * when no menu is open.
     */
    private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();
    
    /**
     * Maps a smart id to the views of that player's bar. initViews fills it only for smarts named
     * as players, so every callback that looks up a bar needs an id that is in this map.
     */
    private HashMap<Integer, PlayerBarView> playersBars;
    
    private TextView bankView;
    
    private TextView yourMoveView;
    
    /**
     * Set when a round-won notice is posted. It is cleared by the round-won button or by the
     * dismiss task.
     */
    private boolean showCustomDialog;
    
    private Resources res;
    
    private final Controller controller;
    
    private final Configuration configuration;
    
    private final DisplayManager dm;
    
    private final NineCustom nineCustom;
    
    private final NineConfig nineConfig;
    
    /**
     * One task is reused for every call to showTypeYourMove, which overwrites its text each time.
     * If two calls arrive before the UI thread runs the task, both runs show the later text.
     */
    private ShowYoreMoveTextUiTask showYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();
    
    public NineGameScreenController(final Controller controller, final NineGameScreen gameScreen)
    {
        super(controller);

        playersBars = new HashMap<Integer, PlayerBarView>(3);
        
        // The screen object must also be a Context, because both the resources and the later view
        // inflation are taken from it through this cast.
        this.res = ((Context) gameScreen).getResources();
        
        this.controller = controller;
        this.gameScreen = gameScreen;
        // Goes through the setter so the base class receives the screen as well as this field.
        setGameScreen(gameScreen);
        this.configuration = controller.getConfiguration();
        this.dm = controller.getDisplayManager();
        
        nineConfig = (NineConfig) configuration.getGameConfig(getGameId());
        // A saved object is reused only when it is a NineGameManager. Null or any other type leads
        // to a fresh manager. Both branches then call init with the same arguments.
        final Object savedGame = nineConfig.loadGame();
        
        if (savedGame instanceof NineGameManager) {
            gameManager = (NineGameManager) savedGame;
            gameManager.init(controller, true);
        } else {
            this.gameManager = new NineGameManager();
            this.gameManager.init(controller, true);
        }
        // The manager is handed to the base class and then gets this controller as its listener,
        // so callbacks only start reaching this object after this point.
        setGameManager(gameManager);
        gameManager.setGameListener(this);

        nineCustom = (NineCustom) controller.getCustomization().getGameCustom(
                getGameId());

        String[] names = res.getStringArray(R.array.nine_name_smart);
        setDefaultProfiles(new int[] { 0 }, new Object[] { names });
    }
    
    @Override
    public int getGameId()
    {
        return AndroidController.GAME_ID_NINE;
    }

    @Override
    public GameConfig getGameConfig()
    {
        return configuration.getGameConfig(AndroidController.GAME_ID_NINE);
    }

    @Override
    public GameCustom getGameCustom()
    {
        return controller.getCustomization().getGameCustom(AndroidController.GAME_ID_NINE);
    }

    public boolean isShowCustomDialog()
    {
        return showCustomDialog;
    }

    /**
     * Keys arrive as item ids from the menu grid: 1 is a new game, 2 is a restart, 3 is settings,
     * 4 is the leaderboard, 5 is help and 6 is game selection. Any other key does nothing. New
     * game and restart start at once when no game is in progress. Otherwise they ask for
     * confirmation and start only on "yes"; "no" has a null action and leaves the game running.
     */
    public void listMenuSelected(int key)
    {
        switch (key) {
            case 1:
                if (!gameManager.isGameInProgress()) {
                    gameManager.startGame(GameManager.START_TYPE_NEW);
                } else {
                    Runnable yesAction = new Runnable() {
                        @Override
                        public void run()
                        {
                            gameManager.startGame(GameManager.START_TYPE_NEW);
                        }
                    };

                    AlertDialogCreator dialog = new AlertDialogCreator();
                    dialog.setMessage(res
                            .getText(R.string.dialog_confirm_newgame));
                    dialog.setPositiveButton(res.getText(R.string.dialog_yes),
                            yesAction);
                    dialog.setNegativeButton(res.getText(R.string.dialog_no),
                            null);
                    dialog.setCancelable(true);

                    dm.showDialog(getGameScreen(), dialog);
                }
                break;
            case 2:
                if (!gameManager.isGameInProgress()) {
                    gameManager.startGame(GameManager.START_TYPE_RESTART);
                } else {
                    Runnable yesAction = new Runnable() {
                        @Override
                        public void run()
                        {
                            gameManager.startGame(GameManager.START_TYPE_RESTART);
                        }
                    };

                    AlertDialogCreator dialog = new AlertDialogCreator();
                    dialog.setMessage(res
                            .getText(R.string.dialog_confirm_restart));
                    dialog.setPositiveButton(res.getText(R.string.dialog_yes),
                            yesAction);
                    dialog.setNegativeButton(res.getText(R.string.dialog_no),
                            null);
                    dialog.setCancelable(true);

                    dm.showDialog(getGameScreen(), dialog);
                }
                break;
            case 3:
                showSettingScreen();
                break;
            case 4:
                showStatisticScreen();
                break;
            case 5:
                showHelpScreen();
                break;
            case 6:
                showSelGameScreen();
                break;
        }
    }

    @Override
    public List<ListMenuItem> getListMenuItems()
    {
        return AndroidController.getStandartListMenuItems(res, isMultiPlayer());
    }

    @Override
    public void showListMenu()
    {
        // Works as a toggle. While a menu dialog id is stored, calling this dismisses that dialog
        // and clears the id. Otherwise it builds a new grid menu and stores the new dialog's id.
        if (listMenuItemClickListener.listMenuDialogId != -1) {
            dm.dismissDialog(getGameScreen(),
                    listMenuItemClickListener.listMenuDialogId);
            listMenuItemClickListener.listMenuDialogId = -1;
        } else {
            final Context context = (Context) getGameScreen();

            GridView listMenuLayout = (GridView) LayoutInflater.from(context)
                    .inflate(R.layout.list_menu, null);

            MenuAdapter menuAdapter = new MenuAdapter(context,
                    getListMenuItems(), R.layout.list_item_icon_text);

            listMenuLayout.setAdapter(menuAdapter);
            listMenuLayout.setOnItemClickListener(listMenuItemClickListener);

            AlertDialogCreator dialog = new AlertDialogCreator();
            dialog.setTitle(res.getText(R.string.nine_game_name));
            dialog.setTitleIcon(R.drawable.nine);
            dialog.setView(listMenuLayout);
            dialog.setCancelable(true);
            // The listener's run method clears the stored id. When the dialog invokes it without a
            // selection, the next showListMenu call opens a fresh menu instead of trying to
            // dismiss a dialog that is already gone.
            dialog.setNegativeButton(null, listMenuItemClickListener);
            listMenuItemClickListener.listMenuDialogId = dm.showDialog(
                    getGameScreen(), dialog);
        }
    }

    @Override
    public void showHelpScreen()
    {
        final Context context = (Context) gameScreen;

        // Takes the application's label string from its label resource and passes it to the help
        // dialog along with the raw help text.
        String appName = res.getString(context.getApplicationInfo().labelRes);

        HelpDialogCreator dialog = new HelpDialogCreator(this,
                R.raw.help_nine, appName);
        
        dialog.setCancelable(true);
        dm.showDialog(getGameScreen(), dialog);
    }

    @Override
    public void showSelGameScreen()
    {
        // A new selection controller is created on each call, sharing this controller and screen.
        new AndroidSelGameScreenController(controller, getGameScreen())
                .showSelGameScreen();
    }

    @Override
    public void showSettingScreen()
    {
        controller.showScreen(getGameScreen(), AndroidController.NINE_SETTINGS_HOST_SCREEN_ID);
    }

    @Override
    public void showToast(int id)
    {
        dm.showMessage(getGameScreen(), res.getString(id));
    }

    @Override
    public void showStatisticScreen()
    {
        final Context context = (Context) getGameScreen();

        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) mInflater.inflate(
                R.layout.rate_screen, null);
        
        ViewGroup table = (ViewGroup) layout.findViewById(R.id.rate_rows);
        
        RateService rs = gameManager.getRateService();
        // Rows are numbered from 1 in the sorted set's order, so three rates give rows "1.", "2."
        // and "3.".
        SortedSet<RateService.Rate> rateMap = rs.getRatesAll();

        SortedMap<Integer, Smart> smarts = gameManager.getSmartsMap();

        int i = 1;
        for (RateService.Rate rate : rateMap) {
            // The smart is found by the rate's id, so every rate id must also be a key in the
            // smarts map for the name lookup to work.
            Smart smart = smarts.get(rate.id);
            View viewRow = mInflater.inflate(R.layout.rate_row, null);
            ((TextView) viewRow.findViewById(R.id.cell0)).setText(i + ".");
            ((TextView) viewRow.findViewById(R.id.cell1)).setText(getPlayerNameById(smart.getId()));
            ((TextView) viewRow.findViewById(R.id.cell2))
                    .setText("$" + rate.totalScore);
            
            table.addView(viewRow);
            i++;
        }

        final Button resetButton = (Button) layout.findViewById(R.id.reset_button);
        // The listener receives its dialog id only after showDialog returns. Its confirm action
        // needs that id to close this leaderboard once the reset is done.
        final ResetRateClickListener resetRateClickListener = new ResetRateClickListener();
        resetButton.setOnClickListener(resetRateClickListener);
        
        AlertDialogCreator dialog = new AlertDialogCreator();
        dialog.setTitle(res.getText(R.string.menu_leaderboard));
        dialog.setTitleIcon(R.drawable.line_chart);
        dialog.setView(layout);
        dialog.setCancelable(true);
        resetRateClickListener.dialogId = dm.showDialog(getGameScreen(), dialog);
    }
    
    /**
     * Asks whether to restart after the settings change. Only "yes" restarts, using the same
     * restart start type as menu key 2.
     */
    public void showDialogAfteChangeOtions()
    {
        Runnable yesAction = new Runnable() {
            @Override
            public void run()
            {
                gameManager.startGame(GameManager.START_TYPE_RESTART);
            }
        };

        AlertDialogCreator dialog = new AlertDialogCreator();
        dialog.setMessage(res.getText(R.string.settings_dialog_confirm_restart));
        dialog.setPositiveButton(res.getText(R.string.dialog_yes),
                yesAction);
        dialog.setNegativeButton(res.getText(R.string.dialog_no),
                null);
        dialog.setCancelable(true);

        dm.showDialog(getGameScreen(), dialog);
    }

    public void setGameScreen(NineGameScreen gameScreen)
    {
        super.setGameScreen(gameScreen);
        this.gameScreen = gameScreen;
    }

    @Override
    public NineGameScreen getGameScreen()
    {
        return gameScreen;
    }

    @Override
    public void showTypeYourMove(int turnedId, int stepId)
    {
        // The your-move text is shown only when stepId is 1 and the turned smart's id is 1. For
        // example, turnedId with id 1 and stepId 1 shows the text, while stepId 0, stepId 2 or any
        // other smart hides it. The turnedId must be a key in the smarts map.
        Smart smart = gameManager.getSmartsMap().get(turnedId);
        
        if ((stepId == 0) || (smart.getId() != 1)) {
            showYoreMoveTextUiTask.text = null;
            gameScreen.runOnUiThread(showYoreMoveTextUiTask);
        } else {
            switch (stepId) {
                case 1:
                    showYoreMoveTextUiTask.text = res.getString(R.string.nine_game_your_move);
                    break;
                default:
                    showYoreMoveTextUiTask.text = null;
                    break;
            }
            gameScreen.runOnUiThread(showYoreMoveTextUiTask);
        }
    }
    
    private final class ShowYoreMoveTextUiTask implements Runnable
    {
        private String text;
        
        public void run()
        {
            // A null text hides the view as INVISIBLE, so it keeps its layout space and the screen
            // does not shift when it reappears.
            if (text == null) {
                yourMoveView.setVisibility(View.INVISIBLE);
            } else {
                yourMoveView.setVisibility(View.VISIBLE);
                yourMoveView.setText(text);
            }
        }
    }

    @Override
    public void showPass(NineSmart smart, int bank, boolean refreshScoreBar)
    {
        // Unlike the your-move task, a new task is made per call, so several passes posted in a
        // row each keep their own smart, bank and flag.
        ShowPassUiTask showPassUiTask = new ShowPassUiTask();
        showPassUiTask.smart = smart;
        showPassUiTask.bank = bank;
        showPassUiTask.refreshScoreBar = refreshScoreBar;
        
        gameScreen.runOnUiThread(showPassUiTask);
    }
    
    private final class ShowPassUiTask implements Runnable
    {
        private NineSmart smart;
        private int bank;
        private boolean refreshScoreBar;
        
        @Override
        public void run()
        {
            PlayerBarView bar = playersBars.get(smart.getId());
            
            // The tag holds the timer of an earlier notice on this bar. Cancelling it stops that
            // timer's onFinish from hiding the new notice before its own period ends.
            CountDownTimer tPrev = (CountDownTimer) bar.tostTextView.getTag();
            if (tPrev != null) {
                tPrev.cancel();
            }
            bar.tostPlayerContView.setVisibility(View.VISIBLE);
            bar.tostTextView.setVisibility(View.VISIBLE);
            bar.tostTextView.setText(R.string.nine_game_pass);
            
            // The round-won body and button share this container, so they are hidden and the
            // container shows only the pass text.
            bar.wordBodyView.setVisibility(View.GONE);
            bar.wordButton1View.setVisibility(View.GONE);
            
            if (refreshScoreBar) {
                String scoreStr = "$" + smart.getScore();
                
                // Side columns get a vertical score. For example, "$25" becomes "$", "2" and "5"
                // on separate lines.
                if (smart.getColumn() > 0) {
                    scoreStr = getVerticalString(scoreStr);
                }
                
                bar.scoreView.setText(scoreStr);
                bankView.setText("$" + bank);
                // The bank keeps this raised style until the timer below sets it back to normal.
                bankView.setTextAppearance((Context) getGameScreen(), R.style.TextBankUp);
            }
            
            // Ticks come every half period, e.g. every 1000 ms for a 2000 ms period. The first tick
            // comes at once on start, so onTick returns the bank to its normal style from the
            // second tick on, and the raised style set above lasts until then.
            int period = nineCustom.getShowPassPeriod();

            // Hides the pass notice after the period; the timer is kept in the tag so a new notice can cancel it
            CountDownTimer t = new CountDownTimer(period, period / 2) {
                public void onTick(long millisUntilFinished)
                {
                    if (millisUntilFinished <= period - period / 2)
                        bankView.setTextAppearance((Context) getGameScreen(), R.style.TextBankNorm);
                }
                public void onFinish()
                {
                    // Clearing the tag means the next notice on this bar finds no timer to cancel.
                    bar.tostPlayerContView.setVisibility(View.GONE);
                    bar.tostTextView.setTag(null);
                }
            }.start();
            
            bar.tostTextView.setTag(t);
        }
    }

    @Override
    public void showGameDialog(GameDialog gameDialog)
    {
        // A null dialog means any open notices should be closed.
        if (gameDialog == null) {
            gameScreen.runOnUiThread(new DismissGameDialog());
        } else {

            Runnable runnableUiTask = null;
            // Only the round-won id produces a task. For any other id, neither the flag nor the
            // screen is changed.
            switch (gameDialog.getId()) {
                case NineGameDialog.ROUNDWON:
                    NineGameDialog.DialogRoundWon dialog = (NineGameDialog.DialogRoundWon) gameDialog;
                    
                    ShowRoundWonUiTask showRoundWonUiTask = new ShowRoundWonUiTask();
                    showRoundWonUiTask.smartId = dialog.smartId;
                    showRoundWonUiTask.isGameOver = dialog.isGameOver;
                    runnableUiTask = showRoundWonUiTask;
                    break;
            }
            if (runnableUiTask != null) {
                // The flag is set and the screen is told on the calling thread, before the task
                // that shows the notice runs on the UI thread.
                showCustomDialog = true;
                gameScreen.onCustomDialog(showCustomDialog);
                gameScreen.runOnUiThread(runnableUiTask);
            }
        }
    }
    
    private final class DismissGameDialog implements Runnable
    {
        @Override
        public void run()
        {
            // Hides the notice container of every bar, not just the bar that showed the last
            // notice.
            for (PlayerBarView playerBarView : playersBars.values()) {
                playerBarView.tostPlayerContView.setVisibility(View.GONE);
            }
            showCustomDialog = false;
        }
    }
    
    private final class ShowRoundWonUiTask implements Runnable
    {
        private int smartId;
        private boolean isGameOver;
        
        @Override
        public void run()
        {
            PlayerBarView bar = playersBars.get(smartId);
            
            // Cancels a pass timer still running on this bar, so its onFinish cannot hide the
            // round-won notice.
            CountDownTimer tPrev = (CountDownTimer) bar.tostTextView.getTag();
            if (tPrev != null) {
                tPrev.cancel();
            }
            bar.tostPlayerContView.setVisibility(View.VISIBLE);
            bar.tostTextView.setVisibility(View.VISIBLE);
            bar.tostTextView.setText(getPlayerNameById(smartId));
            bar.wordBodyView.setVisibility(View.VISIBLE);
            
            // The body text and its style both depend on whether the game is over: the winning
            // style is used only at game over.
            bar.wordBodyView.setText(isGameOver ? R.string.nine_game_bank_is_my_game_over : R.string.nine_game_bank_is_my);
            bar.wordButton1View.setVisibility(View.VISIBLE);
            
            final Context context = (Context) getGameScreen();
            if (isGameOver) {
                bar.wordBodyView.setTextAppearance(context, R.style.TextWordBodyWonPlayer);
            } else {
                bar.wordBodyView.setTextAppearance(context, R.style.TextWordBodyPlayer);
            }
        }
    }
    
    private final class SetPlayerBarUiTask implements Runnable
    {
        private Collection<NineSmart> smarts;
        private int bank;
        
        public void run()
        {
            // Writing the bank also resets it to the normal style, which ends any raised style
            // left by a pass.
            bankView.setText("$" + bank);
            bankView.setTextAppearance((Context) getGameScreen(), R.style.TextBankNorm);
            
            for (NineSmart smart : smarts) {
                final PlayerBarView bar = playersBars.get(smart.getId());
                String scoreStr = "$" + smart.getScore();
                String nameStr = getPlayerNameById(smart.getId()); 
                // On side columns both the score and the name are made vertical, the same way as
                // in the pass task.
                if (smart.getColumn() > 0) {
                    scoreStr = getVerticalString(scoreStr);
                    nameStr = getVerticalString(nameStr);
                }
                bar.scoreView.setText(scoreStr);
                bar.nameView.setText(nameStr);
            }
        }
    }

    @Override
    public void setPlayerBar(Collection<NineSmart> smarts, int bank)
    {
        SetPlayerBarUiTask barUiTask = new SetPlayerBarUiTask();
        barUiTask.smarts = smarts;
        barUiTask.bank = bank;
        gameScreen.runOnUiThread(barUiTask);
    }

    @Override
    public void setPlayerBar(Collection<Integer> smartsId, Status status)
    {
        
    }

    @Override
    public List<ListMenuItem> getScreenMenuItems()
    {
        // The first item has id 1 and a fixed title and is created hidden. The undo, redo and
        // options items use the ids defined by the base class.
        List<ListMenuItem> screenMenuItems = new ArrayList<ListMenuItem>(4);
        
        screenMenuItems.add(new ListMenuItem(1, "Help", R.drawable.help)
                .setVisible(false));
        screenMenuItems.add(new ListMenuItem(SCR_MENU_UNDO_ID, res
                .getText(R.string.onscreenmenu_undo), R.drawable.undo));
        screenMenuItems.add(new ListMenuItem(SCR_MENU_REDO_ID, res
                .getText(R.string.onscreenmenu_redo), R.drawable.redo));
        screenMenuItems.add(new ListMenuItem(SCR_MENU_MENU_ID, res
                .getText(R.string.onscreenmenu_options), R.drawable.gear_wheel));
        
        return screenMenuItems;
    }

    @Override
    public void gameOver(int roundWonSmart)
    {
        // The round-won smart is passed along to the task, which runs on the UI thread.
        ShowGameOverUiTask showGameOverTask = new ShowGameOverUiTask(this, roundWonSmart);
        getGameScreen().runOnUiThread(showGameOverTask);
    }
    
    public void initViews()
    {
        final View mainView = gameScreen.getMainView();
        
        final Context context = (Context) getGameScreen();
        final Resources res = context.getResources();
        final String packageName = context.getPackageName();
        
        // Bars are built only for smarts whose name is GameManager.SMART_NAME_PLAYER. Each bar's
        // views are found by name using the smart's column.
        for (Smart smart : gameManager.getSmartsMap().values()) {
            if (smart.getName() == GameManager.SMART_NAME_PLAYER) {
                PlayerBarView bar = new PlayerBarView();
                // View ids are looked up by name with the column as a suffix. For example, column
                // 2 gives "namePlayer_2" and "scorePlayer_2".
                final int nameResId = res.getIdentifier("namePlayer_" + smart.getColumn(), "id", packageName);
                final int scoreResId = res.getIdentifier("scorePlayer_" + smart.getColumn(), "id", packageName);
                
                final int wordTitleResId = res.getIdentifier("wordTitlePlayer_" + smart.getColumn(), "id", packageName);
                final int wordBodyResId = res.getIdentifier("wordBodyPlayer_" + smart.getColumn(), "id", packageName);
                final int wordButtonResId = res.getIdentifier("wordPlayerButton_" + smart.getColumn(), "id", packageName);
                final int wordContResId = res.getIdentifier("wordPlayerCont_" + smart.getColumn(), "id", packageName);
                bar.nameView = (TextView) mainView.findViewById(nameResId);
                bar.scoreView = (TextView) mainView.findViewById(scoreResId);
                
                bar.tostTextView = (TextView) mainView.findViewById(wordTitleResId);
                bar.wordBodyView = (TextView) mainView.findViewById(wordBodyResId);
                bar.wordButton1View = (Button) mainView.findViewById(wordButtonResId);
                
                bar.tostPlayerContView = (ViewGroup) mainView.findViewById(wordContResId);
                
                playersBars.put(smart.getId(), bar);
                
                // Each bar gets its own click listener bound to that bar, so the button hides only
                // its own container.
                RoundWonClickListener roundWonClickListener = new RoundWonClickListener();
                roundWonClickListener.bar = bar;
                bar.wordButton1View.setOnClickListener(roundWonClickListener);
            }
        }
        
        // The bank and your-move views are shared by all players and are looked up once after the
        // bars.
        bankView = (TextView) mainView.findViewById(R.id.bankScore);
        
        yourMoveView = (TextView) mainView.findViewById(R.id.text_your_move);
    }
    
    // Puts every character on its own line, for the side player columns
    private String getVerticalString(String src)
    {
        // Strings shorter than 2 characters are returned unchanged. Longer ones get a newline
        // after every character except the last. For example, "$7" becomes "$" and "7" on two
        // lines, with no newline at the end.
        int len = src.length();
        if (len >= 2) {
            len--;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                char ch = src.charAt(i);
                sb.append(ch).append("\n");
            }
            sb.append(src.charAt(len));
            return sb.toString(); 
        }
        return src;
    }
    
    @Override
    public void setManualPlayerName(String name)
    {
        // Only the first smart under manual control is renamed on screen, because the loop stops
        // there. That smart must have a bar in the map.
        for (Smart smart : gameManager.getSmartsMap().values()) {
            if (smart.isManualControl()) {
                final PlayerBarView bar = playersBars.get(smart.getId());
                bar.nameView.setText(name);
                break;
            }
        }
        
        super.setManualPlayerName(name);
    }
    
    private final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable
    {
        private int listMenuDialogId = -1;
        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The id is copied before the field is reset. The dismiss runs 200 ms later on the
            // main view, and in the meantime a new showListMenu call opens a fresh menu instead of
            // dismissing this one.
            final int dialogId = listMenuDialogId;
            getGameScreen().getMainView().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    dm.dismissDialog(getGameScreen(), dialogId);
                }
            }, 200);
            listMenuDialogId = -1;

            // The adapter's item id, not the grid position, selects the action.
            listMenuSelected((int) id);
        }
        
        // Called when the menu dialog is closed without a selection
        @Override
        public void run()
        {
            listMenuDialogId = -1;
        }
    }
    
    private final class RoundWonClickListener implements View.OnClickListener
    {
        private PlayerBarView bar;
        
        @Override
        public void onClick(View v)
        {
            // Hides this bar's notice, starts the next round in the manager and clears the flag
            // that showGameDialog set.
            bar.tostPlayerContView.setVisibility(View.GONE);
            gameManager.startNewRound();
            showCustomDialog = false;
        }
    }
    
    private final class ResetRateClickListener implements View.OnClickListener
    {
        int dialogId;
        
        @Override
        public void onClick(View v)
        {
             // On "yes", the rates are reset and saved. A new leaderboard is then shown before the
             // old one is dismissed by its stored id, so the screen always shows the current
             // table.
             Runnable yesAction = new Runnable()
             {
                 @Override
                 public void run()
                 {
                     RateService rs = gameManager.getRateService();
                     rs.reset();
                     nineConfig.saveRating(rs);
                     showStatisticScreen();
                     dm.dismissDialog(getGameScreen(), dialogId);
                 }
             };

             AlertDialogCreator dialog = new AlertDialogCreator();
             dialog.setMessage(res.getText(R.string.leaderboard_dialog_reset));
             dialog.setPositiveButton(res.getText(R.string.dialog_yes),
                     yesAction);
             dialog.setNegativeButton(res.getText(R.string.dialog_no),
                     null);
             dialog.setCancelable(true);

             dm.showDialog(getGameScreen(), dialog);
        }
    }
    
}
