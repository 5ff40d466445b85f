/*
 * Supplies the FreeCell-specific resources, ids and settings that the shared GameCustom base
 * expects: names, activity and preference classes, leaderboard and achievement ids, config keys,
 * and game and screen ids taken from Controller. Its seed filter builds a Firestore query that
 * picks stored deals by a random move count scaled to the game type.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import java.util.Random;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.freecell.FCPreferenceFrag;
import ru.belnotra.atlas.android.activities.freecell.FreeCellActivity;
import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;
import ru.belnotra.atlas.android.util.Utilites;

public class FreeCellCustom extends GameCustom {
    public static final String FREECELL = "FreeCell";
    /**
     * Returned by maxLeaderBoard for every game type.
     */
    private static final int MAX_LEADER_BOARD = 1000;
    /**
     * Width of each move-count band used by the seed filter.
     */
    private static final int START_MOVE_COUNT = 80;

    public FreeCellCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.freecell_game_name);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return FreeCellActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return FCPreferenceFrag.class;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(
                R.integer.freecell_achievement_score_time_game_net);
    }

    /**
     * A single leaderboard is used, so deckDifficulty is ignored.
     */
    @Override
    public String getLeaderBoardId(int deckDifficulty) {
        return res.getString(R.string.leaderboard_freecell);
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_freecell_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_freecell_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[]{"keyAdICountNewGameFreeCell",
                "keyAdICountGameOverFreeCell"
        };
    }

    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[] {"keySendSeedFreeCell10"};
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_15_soliter_01;
    }

    @Override
    public int getGameId() {
        return ru.belnotra.atlas.android.controller.Controller.GAME_ID_FREECELL;
    }

    @Override
    public String getGameNameAsId() {
        return FREECELL;
    }

    @Override
    public String getHelpFileName() {
        return "help_freecell.html";
    }

    @Override
    public int getMainScreenId() {
        return ru.belnotra.atlas.android.controller.Controller.FREECELL_GAME_PAGER_SCREEN_ID;
    }

    @Override
    public int getStatisticSize() {
        return 1;
    }

    @Override
    public int maxLeaderBoard(int gameType) {
        return MAX_LEADER_BOARD;
    }

    @Override
    @NonNull
    public SeedFilters getSeedFilters() {
        return (aCollection, aGameType, aDeckDifficulty) -> {
            // The band start grows with game type: type 0 gives 80 and type 2 gives 240. moveCount
            // is drawn from a fresh Random between that start and 80 above it, with the bounds as
            // Utilites.rnd treats them.
            int minMoveCount = (aGameType + 1) * START_MOVE_COUNT;
            int moveCount = Utilites.rnd(new Random(), minMoveCount,
                    minMoveCount + START_MOVE_COUNT);
            // Newest documents come first, and only those whose moveCount field equals the drawn
            // value match, so an unlucky draw can return no documents.
            aCollection = aCollection.orderBy("timestamp",
                    Query.Direction.DESCENDING)
                    .whereEqualTo("moveCount", moveCount);
            return aCollection;
        };
    }

    @Override
    public int deckDifficultySize() {
        // Counts the difficulty values defined in the resource array.
        return res.getStringArray(R.array.settings_freecell_deck_difficulty_values).length;
    }
}
