/*
 * Supplies Pyramid's resources, ids and settings to the shared GameCustom base, with game and
 * screen ids taken from Controller. Leaderboards depend on deck difficulty, and three statistics
 * sets are reported. The seed filter only orders stored deals by newest timestamp, without
 * narrowing them by game type or difficulty.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.pyramid.PyramidActivity;
import ru.belnotra.atlas.android.activities.pyramid.PyramidPreferenceFrag;
import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;

public class PyramidCustom extends GameCustom {
    /**
     * These are the deck difficulty values getLeaderBoardId recognises; any other value has no
     * leaderboard.
     */
    public static final int DIFFICULTY_NO_SCORING = 0;
    public static final int DIFFICULTY_STANDART = 1;
    public static final String PYRAMID = "Pyramid";

    public PyramidCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.pyramid_game_name);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return PyramidActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return PyramidPreferenceFrag.class;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(
                R.integer.pyramid_achievement_score_time_game_net);
    }

    @Override
    public String getLeaderBoardId(int deckDifficulty) {
        // Difficulty 1 maps to the main Pyramid board and 0 to the timed board. Any other value,
        // such as 2, returns null, so callers must handle a missing board.
        if (DIFFICULTY_STANDART == deckDifficulty) {
            return res.getString(R.string.leaderboard_pyramid);
        } else if (DIFFICULTY_NO_SCORING == deckDifficulty) {
            return res.getString(R.string.leaderboard_pyramid_standard_timed);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_pyramid_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_pyramid_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[]{"keyAdICountNewGamePyramid",
                "keyAdICountGameOverPyramid"
        };
    }

    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[] {"keySendSeedPyramid00",
                "keySendSeedPyramid10"};
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_pyramid;
    }

    @Override
    public int getGameId() {
        return ru.belnotra.atlas.android.controller.Controller.GAME_ID_PYRAMID;
    }

    @Override
    public String getGameNameAsId() {
        return PYRAMID;
    }

    @Override
    public String getHelpFileName() {
        return "help_pyramid.html";
    }

    @Override
    public int getMainScreenId() {
        return ru.belnotra.atlas.android.controller.Controller.
                PYRAMID_GAME_PAGER_SCREEN_ID;
    }

    @Override
    public int getStatisticSize() {
        return 3;
    }

    @Override
    @NonNull
    public SeedFilters getSeedFilters() {
        // aGameType and aDeckDifficulty are ignored, so every stored deal qualifies, newest first.
        return (aCollection, aGameType, aDeckDifficulty) ->
                aCollection.orderBy("timestamp",
                Query.Direction.DESCENDING);
    }

    @Override
    public int deckDifficultySize() {
        // Counts the entries in the resource array; this count is not tied to the two constants
        // above.
        return res.getStringArray(R.array.settings_pyramid_deck_difficulty_values).length;
    }
}
