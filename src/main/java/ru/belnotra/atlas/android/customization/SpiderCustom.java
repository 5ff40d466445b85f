/*
 * Supplies Spider's resources, ids and settings to the shared GameCustom base, with game and
 * screen ids taken from Controller. Leaderboards are chosen by matching deck difficulty against
 * three numeric string resources. The seed filter draws a random move count whose band width
 * depends on difficulty and whose start scales with game type. It then queries stored deals with
 * that exact count, newest first.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import java.util.Random;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.spider.SpiderActivity;
import ru.belnotra.atlas.android.activities.spider.SpiderPreferenceFrag;
import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;
import ru.belnotra.atlas.android.util.Utilites;

public class SpiderCustom extends GameCustom {
    public static final String SPIDER = "Spider";

    /**
     * Returned by maxLeaderBoard for every game type.
     */
    private static final int MAX_LEADER_BOARD = 1300;

    /**
     * Move-count band widths for deck difficulty 0, for 1, and for any other value, used by the
     * seed filter.
     */
    private static final int START_MOVE_COUNT00 = 80;

    private static final int START_MOVE_COUNT10 = 100;

    private static final int START_MOVE_COUNT20 = 140;

    private static final String TAG = "SpiderCustom";

    public SpiderCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.spider_game_name);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return SpiderActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return SpiderPreferenceFrag.class;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(
                R.integer.spider_achievement_score_time_game_net);
    }

    @Override
    public String getLeaderBoardId(int deckDifficulty) {
        String difficultyLevel0 =
                res.getString(R.string.settings_spider_difficulty_level_0);
        String difficultyLevel1 =
                res.getString(R.string.settings_spider_difficulty_level_1);
        String difficultyLevel2 =
                res.getString(R.string.settings_spider_difficulty_level_2);

        // The level values live in string resources and are parsed on each call; a non-numeric
        // string would make Integer.parseInt throw NumberFormatException.
        int level0 = Integer.parseInt(difficultyLevel0);
        int level1 = Integer.parseInt(difficultyLevel1);
        int level2 = Integer.parseInt(difficultyLevel2);

        // Levels are checked in the order 0, 1, 2, so if two resources held the same number the
        // earlier board wins; no match returns null.
        if (level0 == deckDifficulty) {
            return res.getString(R.string.leaderboard_spider_beginner);
        } else if (level1 == deckDifficulty) {
            return res.getString(R.string.leaderboard_spider_intermediate);
        } else if (level2 == deckDifficulty) {
            return res.getString(R.string.leaderboard_spider_advanced);
        }

        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_spider_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_spider_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[]{"keyAdICountNewGameSpider",
                "keyAdICountGameOverSpider"
        };
    }

    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[] {"keySendSeedSpider00",
                "keySendSeedSpider10",
                "keySendSeedSpider20"};
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_14_spider_0001;
    }

    @Override
    public int getGameId() {
        return ru.belnotra.atlas.android.controller.Controller.GAME_ID_SPIDER;
    }

    @Override
    public String getGameNameAsId() {
        return SPIDER;
    }

    @Override
    public String getHelpFileName() {
        return "help_spider.html";
    }

    @Override
    public int getMainScreenId() {
        return ru.belnotra.atlas.android.controller.Controller.SPIDER_GAME_PAGER_SCREEN_ID;
    }

    @Override
    public int getStatisticSize() {
        return 3;
    }

    @Override
    public int maxLeaderBoard(int gameType) {
        return MAX_LEADER_BOARD;
    }

    @Override
    @NonNull
    public SeedFilters getSeedFilters() {
        return (aCollection, aGameType, aDeckDifficulty) -> {
            int startMoveCount;

            // Difficulty 0 uses 80, 1 uses 100, and every other value, including negatives, uses
            // 140.
            switch (aDeckDifficulty) {
                case 0:
                    startMoveCount = START_MOVE_COUNT00;
                    break;

                case 1:
                    startMoveCount = START_MOVE_COUNT10;
                    break;

                default:
                    startMoveCount = START_MOVE_COUNT20;
                    break;
            }

            // Example: difficulty 1 with game type 2 gives a start of 300, so moveCount is drawn
            // from a fresh Random between 300 and 400, with the bounds as Utilites.rnd treats
            // them.
            int minMoveCount = (aGameType + 1) * startMoveCount;
            int moveCount = Utilites.rnd(new Random(), minMoveCount, minMoveCount + startMoveCount);
            // Only documents whose moveCount equals the draw match, newest first, so a draw with
            // no stored deal yields an empty result.
            aCollection = aCollection.orderBy("timestamp",
                    Query.Direction.DESCENDING)
                    .whereEqualTo("moveCount", moveCount);
            return aCollection;
        };
    }

    @Override
    public int deckDifficultySize() {
        // Counts the entries in the difficulty resource array; values above 1 all share the 140
        // band in the seed filter.
        return res.getStringArray(R.array.settings_spider_deck_difficulty_values).length;
    }
}
