/*
 * Supplies Solitaire's resources, ids and settings to the shared GameCustom base, with game and
 * screen ids taken from Controller. Three deck difficulties are defined, and the leaderboard ids
 * and the score cap depend on them. The seed filter picks stored deals whose viewsDeck matches the
 * game type, with a cap for Vegas.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireActivity;
import ru.belnotra.atlas.android.activities.solitaire.SolitairePreferenceFrag;
import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;

public class SolitaireCustom extends GameCustom {
    /**
     * Deck difficulty values. Only 0 and 1 have leaderboards, while 2 changes the seed filter.
     */
    public static final int DIFFICULTY_NO_SCORING = 0;
    public static final int DIFFICULTY_STANDARD = 1;
    public static final int DIFFICULTY_VEGAS = 2;
    /**
     * Score cap that maxLeaderBoard applies only to the standard difficulty.
     */
    private static final int MAX_STAT_SCORE_LEADER_BOARD = 750;
    public static final String SOLITAIRE = "Solitaire";

    public SolitaireCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.solit_game_name);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return SolitaireActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return SolitairePreferenceFrag.class;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(
                R.integer.solitaire_achievement_score_time_game_net);
    }

    @Override
    public String getLeaderBoardId(int deckDifficulty) {
        // Standard gets the main board and no-scoring gets the timed board; Vegas and any other
        // value return null.
        if (DIFFICULTY_STANDARD == deckDifficulty) {
            return res.getString(R.string.leaderboard_solitaire);
        } else if (DIFFICULTY_NO_SCORING == deckDifficulty) {
            return res.getString(R.string.leaderboard_solitaire_standard_timed);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_solitaire_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_solitaire_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[]{"keyAdICountNewGameSolitaire",
                "keyAdICountGameOverSolitaire"
        };
    }

    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[] {"keySendSeedSolitaire11",
                "keySendSeedSolitaire13",
                "keySendSeedSolitaire21",
                "keySendSeedSolitaire23"};
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_13_klondyke_kosinka;
    }

    @Override
    public int getGameId() {
        return ru.belnotra.atlas.android.controller.Controller.GAME_ID_SOLITAIRE;
    }

    @Override
    public String getGameNameAsId() {
        return SOLITAIRE;
    }

    @Override
    public String getHelpFileName() {
        return "help_solitaire.html";
    }

    @Override
    public int getMainScreenId() {
        return ru.belnotra.atlas.android.controller.Controller.SOLITAIRE_GAME_PAGER_SCREEN_ID;
    }

    @Override
    public int getStatisticSize() {
        return 4;
    }

    @Override
    public int maxLeaderBoard(int gameType) {
        // gameType is compared with DIFFICULTY_STANDARD. A value of 1 gives 750, and any other
        // value gives Integer.MAX_VALUE, which is effectively no cap.
        return (DIFFICULTY_STANDARD == gameType ?
                MAX_STAT_SCORE_LEADER_BOARD :
                Integer.MAX_VALUE);
    }

    @Override
    @NonNull
    public SeedFilters getSeedFilters() {
        return (aCollection, aGameType, aDeckDifficulty) -> {
            // viewsDeck is the game type plus one, so type 0 matches 1.
            int viewsDeck = aGameType + 1;

            // For Vegas the value is capped at 3: type 4 would give 5 but queries 3, while type 1
            // still queries 2.
            if (aDeckDifficulty == DIFFICULTY_VEGAS) {
                viewsDeck = Math.min(viewsDeck, 3);
            }

            // Newest documents come first, restricted to those with the computed viewsDeck.
            aCollection = aCollection.orderBy("timestamp",
                    Query.Direction.DESCENDING)
                    .whereEqualTo("viewsDeck", viewsDeck);
            return aCollection;
        };
    }

    @Override
    public int deckDifficultySize() {
        return res.getStringArray(
                R.array.settings_solitaire_deck_difficulty_values).length;
    }
}
