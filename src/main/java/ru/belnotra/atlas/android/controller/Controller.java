/*
 * Acts as the app-wide singleton that owns the preferences store, the customization object and the
 * profile manager, and keeps one GameController per game id. Activities report lifecycle events
 * here: create and resume drive the Google sign-in helper, and pause tells the preferences store
 * to deactivate. Sign-in results arrive through the GmsSignInListener callbacks. They update
 * preferences first and are then passed to the controller registered for the currently selected
 * game. Construction also records the running version in a stored history list, so callers can
 * read the previous version.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.defaults.AppDefaultPreferences;
import ru.belnotra.atlas.android.customization.Customization;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.Utilites;

public class Controller implements GmsSignInHelper.GmsSignInListener, IStore.OnPreferenceListener {

    public static final int DURAK_GAME_PAGER_SCREEN_ID = 1009;
    public static final int FREECELL_GAME_PAGER_SCREEN_ID = 1014;
    public static final int GAME_ID_FREECELL = 5;
    public static final int GAME_ID_DURAK = 3;
    public static final int GAME_ID_KOZEL = 7;
    public static final int GAME_ID_PYRAMID = 6;
    public static final int GAME_ID_SPIDER = 4;
    public static final int GAME_ID_SOLITAIRE = 2;
    public static final int GAME_ID_NINE = 0;
    public static final int GAME_ID_THOUSAND = 1;
    public static final int KOZEL_GAME_SCREEN_ID = 1017;
    public static final int NINE_SCREEN_ID = 1000;
    public static final int PRESET_SCREEN_ID = 100;
    public static final int PYRAMID_GAME_PAGER_SCREEN_ID = 1016;
    public static final int SOLITAIRE_GAME_PAGER_SCREEN_ID = 1007;
    public static final int SPIDER_GAME_PAGER_SCREEN_ID = 1012;
    public static final int THOUSAND_GAME_PAGER_SCREEN_ID = 1004;
    private static final String TAG = "Controller";

    /**
     * Passed to ProfileManager in the constructor, so only these four games are given to it.
     */
    public static final int[] GAMES_ID_MULTIPLAYER = {
            GAME_ID_NINE,
            GAME_ID_THOUSAND,
            GAME_ID_DURAK,
            GAME_ID_KOZEL};

    public static final int[] GAMES_ID_ALL = {
            GAME_ID_NINE,
            GAME_ID_THOUSAND,
            GAME_ID_SOLITAIRE,
            GAME_ID_DURAK,
            GAME_ID_SPIDER,
            GAME_ID_FREECELL,
            GAME_ID_PYRAMID,
            GAME_ID_KOZEL};

    /**
     * Created on the first getInstance call and returned unchanged afterwards, so the context and
     * app passed to later calls are ignored.
     */
    private static Controller instance;
    /**
     * Keyed by game id. putActivityController skips null, so a lookup that returns null means
     * nothing was registered for that id.
     */
    private final SparseArray<GameController> mAcList = new SparseArray<GameController>();
    @NonNull
    private App app;
    @NonNull
    private AppPreferences mConfiguration;
    @NonNull
    private Customization mCustomization;
    /**
     * Counts down on each sign-in success that finds a game controller, which limits the shop
     * migration to three runs per Controller instance.
     */
    private int migrationCount = 3;
    private ProfileManager profileManager;
    /**
     * Set true by updateHistoryVersions when the stored previous version is lower than the running
     * one.
     */
    private boolean updateApp = false;
    /**
     * Holds the last entry of the stored version history before this run, or -1 when the history
     * was empty.
     */
    private int prevVersion;

    private Controller(@NonNull Context context, @NonNull App app) {

        this.app = app;

        AppDefaultPreferences defaultPreference =
                new AppDefaultPreferences(context);

        mConfiguration = new AppPreferences(
                context,
                "Preferences",
                defaultPreference,
                this);

        mConfiguration.addSnapshotListener(IStore.Companion.getJsonCollectionIsAllUsers());
        mConfiguration.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

        // Migration writes into mConfiguration, so it has to run after the store and its snapshot
        // listeners are set up.
        ConfigurationMigration.migrationFromIPreferencesToIStore(context, mConfiguration);

        mCustomization = new Customization(context);
        // Reads and rewrites the history through getConfiguration(), so mConfiguration must
        // already be assigned above.
        updateHistoryVersions();

        profileManager = new ProfileManager(context, GAMES_ID_MULTIPLAYER);
    }

    @NonNull
    public static Controller getInstance(@NonNull Context context,
                                         @NonNull App app) {
        if (null == instance) {
            instance = new Controller(context, app);
        }
        return instance;
    }

    @NonNull
    public App getApp() {
        return app;
    }

    /**
     * Returns the previously selected id. It returns the same id when nothing changes, or -1 when
     * no controller is registered for the current game, in which case the selection is left as it
     * was. Otherwise the old game's menu is closed and its activity finished, then the new id is
     * saved and its main screen is opened from that activity; for example, switching from 2 to 3
     * shows screen 1009.
     */
    public int switchToGame(int newGameId) {
        final int id = mConfiguration.getSelectedGame();
        if (id == newGameId) return id;
        GameController ac = getActivityController(id);
        if (null == ac) return -1;
        ac.onMenu(false);
        Activity activity = ac.getActivity();
        activity.finish();
        mConfiguration.setSelectedGame(newGameId);
        ActivityTools.showScreen(activity, getMainScreenId(newGameId));
        return id;
    }

    @Nullable
    public GameController getActivityController(int id) {
        return mAcList.get(id);
    }

    public void putActivityController(int id, GameController ac) {
        if (null == ac) return;
        mAcList.put(id, ac);
    }

    /**
     * Keeps only the entry for id. When none exists, the null re-put is skipped and the map ends
     * up empty.
     */
    private void removeAllActivityControllerExcluding(int id) {
        GameController ac = getActivityController(id);
        mAcList.clear();
        putActivityController(id, ac);
    }

    /**
     * Drops every game controller and the accumulated statistics except those of exceptId, then
     * asks the VM to collect garbage.
     */
    public void release(int exceptId) {
        removeAllActivityControllerExcluding(exceptId);
        mConfiguration.removeAllAccumulatedStatisticsExcluding(exceptId);
        System.gc();
    }

    @NonNull
    public AppPreferences getConfiguration() {
        return mConfiguration;
    }

    @NonNull
    public Customization getCustomization() {
        return mCustomization;
    }

    /**
     * Splits the ';'-separated history into ints and takes its last entry as prevVersion. Example:
     * history "15140000;15145000" gives prevVersion 15145000, which is below 15145334, so
     * updateApp and recent changes are set, 15145334 is appended and the list is stored again.
     * When the last entry already equals 15145334 nothing is written, so repeated launches do not
     * duplicate it.
     */
    public void updateHistoryVersions() {
        String history = getConfiguration().getHistoryVersions();
        List<Integer> historyList =
                Utilites.convertStringToList(history, ";");

        prevVersion = -1;
        if (historyList.size() > 0) {
            prevVersion = historyList.get(historyList.size() - 1);
            if (15145334 > prevVersion) {
                updateApp = true;
                mConfiguration.setRecentChanges(true);
            }
        }

        if (prevVersion != 15145334) {
            historyList.add(15145334);
            // Keeps the history at ten entries by dropping the oldest one.
            if (historyList.size() > 10) {
                historyList.remove(0);
            }

            history = Utilites.convertListToString(historyList, ";");
            getConfiguration().setHistoryVersions(history);
        }
    }

    public int getPrevVersion() {
        return prevVersion;
    }

    /**
     * Maps a game id to its first screen. GAME_ID_SOLITAIRE and any unknown id, such as 42, fall
     * through to 1007.
     */
    public static int getMainScreenId(int gameId) {
        switch (gameId) {
            case GAME_ID_THOUSAND:
                return THOUSAND_GAME_PAGER_SCREEN_ID;
            case GAME_ID_SPIDER:
                return SPIDER_GAME_PAGER_SCREEN_ID;
            case GAME_ID_FREECELL:
                return FREECELL_GAME_PAGER_SCREEN_ID;
            case GAME_ID_NINE:
                return NINE_SCREEN_ID;
            case GAME_ID_DURAK:
                return DURAK_GAME_PAGER_SCREEN_ID;
            case GAME_ID_KOZEL:
                return KOZEL_GAME_SCREEN_ID;
            case GAME_ID_PYRAMID:
                return PYRAMID_GAME_PAGER_SCREEN_ID;
        }

        return SOLITAIRE_GAME_PAGER_SCREEN_ID;
    }

    public ProfileManager getProfileManager() { return profileManager; }

    /**
     * Event from Activity.onCreate()
     *
     * @param activity current activity
     */
    void onCreateActivity(@NonNull Activity activity) {
        // GmsSignInHelper.onCreate is called only when isSupportGooglePlayServices returns 0; any
        // other result skips it for this activity.
        if(mCustomization.isSupportGooglePlayServices(activity) == 0)
            GmsSignInHelper.onCreate(activity, this, this);

    }

    /**
     * Event from Activity.onResume()
     *
     * @param activity current activity
     */
    void onResumeActivity(@NonNull Activity activity) {
        GmsSignInHelper.onResume(activity);
    }

    /**
     * Event from Activity.onPause()
     *
     * @param activity current activity
     */
    void onPauseActivity(@NonNull Activity activity) {
        // Only the preferences store reacts to a pause; the activity argument is not used.
        mConfiguration.onDeactivation();
    }

    void onClickExitApp(@NonNull Activity activity) {

    }

    @Override
    public void onPreferenceUpdated(@NonNull IStore aStore) {

    }

    @Override
    public void onPreferenceFailure(@NotNull IStore aStore, @NotNull IStore.Code aCode) {

    }

    /**
     * @see GmsSignInHelper.GmsSignInListener#onSignInFailed()
     */
    @Override
    public void onSignInFailed() {
        // Preferences are told of the failure first; the selected game's controller is notified
        // only if one is registered.
        int gameId = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gameId);

        mConfiguration.onSignInFailed();
        if (null != ac) ac.onSignInFailed();
    }

    /**
     * @see GmsSignInHelper.GmsSignInListener#onSignInSucceeded()
     */
    @Override
    public void onSignInSucceeded() {
        // Preferences are updated before the game controller hears of the success.
        mConfiguration.onSignInSucceeded();
        int gameId = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gameId);

        if (null != ac) {
            ac.onSignInSucceeded();

            // The shop migration needs a context, which is taken from the game activity, so it
            // runs only when a controller exists and at most migrationCount times.
            if (migrationCount > 0) {
                migrationCount--;

                Context context = ac.getActivity().getApplicationContext();
                ConfigurationMigration.migrationShop(context, mConfiguration);
            }
        }
    }

    /**
     * @see GmsSignInHelper.GmsSignInListener#onSignOut()
     */
    @Override
    public void onSignOut() {
        // Preferences are signed out first, then the selected game's controller, if any.
        mConfiguration.onSignOut();
        int gameId = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gameId);
        if (null != ac) ac.onSignOut();
    }

    @Override
    public void onSignInProgress() {
        int gameId = mConfiguration.getSelectedGame();
        GameController ac = getActivityController(gameId);
        if (null != ac) ac.onSignInProgress();
    }
}
