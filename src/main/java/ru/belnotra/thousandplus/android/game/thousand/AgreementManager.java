package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.thousandplus.android.R;

public class AgreementManager {
    private Agreement agreement;
    private Scoresheet scoresheet;

    public AgreementManager(Agreement agreement, Scoresheet scoresheet) {
        this.agreement = agreement;
        this.scoresheet = scoresheet;
    }

    /**
     * With the painting4 rule off this is always true. With it on, it is true only while
     * calculateColumnSum(playerId, ROSP, MASK_ALIVE | MASK_REMOVE) stays below 3.
     */
    public boolean isAssign(int playerId) {
        boolean isAgr = agreement.getBool(R.string.config_key_thousand_painting4);
        return !isAgr || scoresheet.calculateColumnSum(playerId, Scoresheet.ROSP, Scoresheet.MASK_ALIVE | Scoresheet.MASK_REMOVE) < 3;
    }

    /**
     * Checks entries 1 through size of the round's column and stops at the first true one.
     */
    public boolean isBarrel(int currentRound) {
        int size = scoresheet.getColumnSize(currentRound);
        for (int i = 0; i < size; ++i) {
            if (scoresheet.getBool(currentRound, i + 1, Scoresheet.BARREL, Scoresheet.MASK_ALIVE)) {
                return true;
            }
        }
        return false;
    }
}
