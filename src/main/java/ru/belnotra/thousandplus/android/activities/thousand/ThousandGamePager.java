/*
 * Hosts the Thousand game as a two-page pager, with the game table at position 0 and the score
 * sheet at position 1, and serves as the game screen that the shared controller drives. onCreate
 * takes the ThousandGameScreenController registered with the singleton Controller, or creates and
 * registers one, and binds it and the display manager to this activity before building the pager.
 * Fragments announce themselves through onAttachFragment, which keeps references so the screen
 * methods below can forward to the game fragment. Lifecycle, key, focus and activity-result events
 * go on to the screen controller, and the display manager builds the dialogs.
 */
package ru.belnotra.thousandplus.android.activities.thousand;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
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
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;
import ru.belnotra.thousandplus.android.widget.GameViewPager;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;
import ru.belnotra.thousandplus.client.ui.IThousandGameFragment;
import ru.belnotra.thousandplus.client.ui.ThousandGameScreen;

public class ThousandGamePager extends FragmentActivity implements ThousandGameScreen {

    private static final String TAG = ThousandGamePager.class.getSimpleName();

    /**
     * Page count reported by MyAdapter.getCount, so only the positions ITEM_GAME (0) and
     * ITEM_SCORE (1) exist.
     */
    final static int NUM_ITEMS = 2;

    public static final int ITEM_GAME = 0;

    public static final int ITEM_SCORE = 1;

    private MyAdapter mAdapter;

    private GameViewPager mPager;

    private AndroidDisplayManager dm;

    private GameConfig gameConfig;

    private Controller controller;

    private ThousandGameScreenController gameScreenController;

    /**
     * Set by onAttachFragment when the game fragment attaches. getAd, getAds and setBackground
     * check it for null; the other forwarding methods expect it to be set already.
     */
    private IThousandGameFragment thousandGameScreen;

    /**
     * Set by onAttachFragment when the score fragment attaches, and handed on to the screen
     * controller there.
     */
    private ThousandGameScreen thousandScoreScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.i().setupDisplay(getWindowManager().getDefaultDisplay());

        controller = AndroidController.getInstance();
        gameScreenController = (ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);

        // A controller already registered under GAME_ID_THOUSAND is reused. Only when none exists
        // is one created with this activity and registered, so that later lookups, including the
        // score fragment's, find it.
        if (gameScreenController == null)
        {
            gameScreenController = new ThousandGameScreenController(controller, this);
            controller.putGameScreenController(AndroidController.GAME_ID_THOUSAND, gameScreenController);
        }

        controller.release(1);

        // Done on both paths, since a reused controller was not given this activity when it was
        // created.
        gameScreenController.setGameScreen(this);

        dm = (AndroidDisplayManager) controller.getDisplayManager();
        dm.setCurrentScreen(this);

        gameConfig = gameScreenController.getGameConfig();

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_pager);

        mAdapter = new MyAdapter(getSupportFragmentManager());

        mPager = (GameViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        gameScreenController.setPagingGameScreen(((ThousandConfig)gameScreenController.getGameConfig()).isPagingGameScreen());

        // Called only after the controller, display manager and pager are all wired to this
        // activity.
        gameScreenController.onCreateActivity();

        getWindowManager().getDefaultDisplay();
    }


    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment the FragmentManager
     * doesn't already hold, so each call builds a fresh fragment. Any position other than
     * ITEM_SCORE yields a game fragment, though getCount keeps positions at 0 and 1.
     */
    public final class MyAdapter extends FragmentPagerAdapter
    {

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
            switch (position)
            {
                case ITEM_GAME:
                    result = new ThousandGameFragment();
                    break;
                case ITEM_SCORE:
                    result = new ThousandScoreFragment();
                    break;
                default:
                    result = new ThousandGameFragment();
                    break;
            }
            return result;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        Log.v(TAG, "onAttachFragment");
        if (fragment instanceof ThousandGameFragment)
        {
            thousandGameScreen = (IThousandGameFragment) fragment;
        }
        else
        {
            if (fragment instanceof ThousandScoreFragment)
            {
                thousandScoreScreen = (ThousandGameScreen) fragment;
                if (gameScreenController != null)
                {
                    gameScreenController.setScoreFragment(thousandScoreScreen);
                }
            }
        }
        super.onAttachFragment(fragment);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        if (dm != null) result = dm.createDialog(id, this);

        if (result != null)
        {
            result.setOnDismissListener(new DismissDialogListener(id));
        }
        else
        {
            result = super.onCreateDialog(id);
        }

        return result;
    }

    private final class DismissDialogListener implements DialogInterface.OnDismissListener {

        int id;

        public DismissDialogListener(int id) {
            this.id = id;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.v(TAG, "onDismiss dialog");
            try
            {
                // Removing the managed dialog makes the next showDialog with this id call
                // onCreateDialog again instead of reusing the old instance. Any error here is
                // logged, so dismissal cannot throw.
                removeDialog(id);
                dm.onDismissDialog(id);
            }
            catch (Throwable e)
            {
                Log.e(TAG, "onDismiss dialog error. id=" + id);
            }
        }
    }

    @Override
    public void onCustomDialog(boolean show) {
        Log.v(TAG, "onCustomDialog " + show);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (App.i().DEBUG) Log.d(TAG,"onWindowFocusChanged " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        gameScreenController.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        gameScreenController.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        Log.v(TAG, "onResume");

        super.onResume();

        // Orientation is applied from the game config on every resume, not once in onCreate.
        setRequestedOrientation(gameConfig.getOrientation());

        gameScreenController.onResumeActivity();

    }

    @Override
    public void onPause ()
    {
        Log.v(TAG, "onPause");

        // The controller is told before super.onPause, while in onDestroy it is told after
        // super.onDestroy.
        gameScreenController.onPauseActivity();

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.v(TAG, "onDestroy");

        super.onDestroy();
        gameScreenController.onDestroyActivity();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");

        // The game is saved through the controller; nothing extra is written into outState.
        gameScreenController.saveGame();

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        Log.i(TAG, "onLowMemory");
        controller.removeAllGameScreenControllerExcluding(1);
        super.onLowMemory();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean result = false;

        // MENU opens the controller's list menu, and BACK on the score page turns back to the game
        // page. Both skip super.onKeyDown and return false.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                gameScreenController.showListMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (mPager.getCurrentItem() == ITEM_SCORE)
                {
                    mPager.setCurrentItem(ITEM_GAME);
                    break;
                }
                // not on the score page: fall through to the default handling

            default:
                result = super.onKeyDown(keyCode, msg);
        }

        return result;
    }

    @Override
    public Object getScreen() {
        return this;
    }

    @Override
    public int getScreenId() {
        return AndroidController.THOUSAND_GAME_PAGER_SCREEN_ID;
    }

    @Override
    public void finish() {
        Log.v(TAG, "finish");
        super.finish();
        if (!gameScreenController.isMPServer()
        	&& !gameScreenController.isMPClient())
        {
            gameScreenController.saveGame();
        }
    }

    @Override
    public Map<Integer, CardContainer> getCardContainers() {
        // Forwarded to the game fragment, like the main view, card listener, card filling,
        // undo/redo and lock methods below.
        return thousandGameScreen.getCardContainers();
    }

    @Override
    public ViewGroup getMainView() {
        return thousandGameScreen.getMainView();
    }

    @Override
    public Ad getAd() {
        return thousandGameScreen == null ? null : thousandGameScreen.getAd();
    }

    @Override
    public Collection<Ad> getAds() {
        // Collects the ad of each attached page, so the list holds zero to two entries. An entry
        // is null when that page's getAd returns null, as the score fragment does before its view
        // exists.
        ArrayList<Ad> ads = new ArrayList<Ad>(2);
        if (thousandGameScreen != null) ads.add(thousandGameScreen.getAd());
        if (thousandScoreScreen != null) ads.add(thousandScoreScreen.getAd());
        return ads;
    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Both pages get the same drawable on their main view, and a page that is not yet attached
        // or has no view is skipped. The score fragment's own setBackground does nothing.
        if (thousandGameScreen != null)
        {
            View view = thousandGameScreen.getMainView();
            if (view != null)
                view.setBackgroundDrawable(drawable);
        }

        if (thousandScoreScreen != null)
        {
            View view = thousandScoreScreen.getMainView();
            if (view != null)
                view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public CardDoubleClickListener getCardDoubleClickListener() {
        return thousandGameScreen.getCardDoubleClickListener();
    }

    @Override
    public void fillCardContainerOnUiThread(Collection<Smart> cards,
                                            Runnable drawCompletedAction) {
        thousandGameScreen.fillCardContainerOnUiThread(cards, drawCompletedAction);
    }

    @Override
    public void setEnableUndoRedoOnUiThread(boolean enableUndo, boolean enableRedo) {
        thousandGameScreen.setEnableUndoRedoOnUiThread(enableUndo, enableRedo);
    }

    @Override
    public void lockScreen(boolean lock) {
        thousandGameScreen.lockScreen(lock);
    }

}
