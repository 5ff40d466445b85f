/*
 * Defines the dialog kinds the game can raise, as int ids plus small serializable payload classes.
 * Each nested class implements GameDialog and returns its own id from getId, so a receiver can
 * switch on the id and then read the public fields it needs. DialogAfteDownCards reuses the fields
 * of DialogTenderWidow by inheritance while reporting a different id.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.cardsdk.game.GameDialog;

public class ThousandGameDialog {

	/**
	 * Ids 1 to 9 are distinct, and each is returned by exactly one nested class below.
	 */
	public static final int TENDERWIDOW = 1;
	public static final int ASSIGN = 2;
	public static final int AFTEDOWNCARDS = 3;
	public static final int DOWNCARDSFINISH = 4;
	public static final int TENDERFINISH = 5;
	public static final int REDEALING = 6;
	public static final int ROUNDFINISH = 7;
	public static final int DISMISS_DIALOG = 8;
    public static final int ALLMY_DIALOG = 9;


    /**
     * Left non-final so DialogAfteDownCards can extend it; currentTenderValue, maxTenderValue and
     * step travel together in one payload.
     */
    public static class DialogTenderWidow implements GameDialog {
        private static final long serialVersionUID = 3355727846985585358L;
        public int smartId;
        public int currentTenderValue;
        public int maxTenderValue;
        public int step;

        public int getId() {
            return TENDERWIDOW;
        }
    }

    public static final class DialogAssign implements GameDialog {
        private static final long serialVersionUID = -7213402752763297298L;
        public int smartId;
        public int value;

        public int getId() {
            return ASSIGN;
        }
    }

    /**
     * Carries smartId, currentTenderValue, maxTenderValue and step from the parent plus isAssign,
     * but getId returns AFTEDOWNCARDS, so receivers must dispatch on the id rather than on
     * instanceof DialogTenderWidow.
     */
    public static final class DialogAfteDownCards extends DialogTenderWidow {
        private static final long serialVersionUID = -508144451189674990L;
        public boolean isAssign;

        public int getId() {
            return AFTEDOWNCARDS;
        }
    }

    public static final class DialogDownCardsFinish implements GameDialog {
        private static final long serialVersionUID = 953759099938935156L;

        public int smartId;
		public int newStake;
        public boolean isGoldRound;

        public int getId() {
            return DOWNCARDSFINISH;
        }
    }

    public static final class DialogTenderFinish implements GameDialog {
        private static final long serialVersionUID = -5300556174924254851L;
        public int smartId;
        public boolean manual;

        public int getId() {
            return TENDERFINISH;
        }
    }

    /**
     * Sent through showGameDialog like the other payloads; the manual flag travels with the
     * redealingId.
     */
    public static final class DialogRedealing  implements GameDialog {
        private static final long serialVersionUID = -1972020681431204520L;
        public int smartId;
        public int redealingId;
        public boolean manual;

        public int getId() {
            return REDEALING;
        }
    }

    public static final class DialogRoundFinish  implements GameDialog {
        private static final long serialVersionUID = 1363730517153930150L;
        public int smartId;
        public boolean scored;

        public int getId() {
            return ROUNDFINISH;
        }
    }

    /**
     * Has no fields; only its id matters to the receiver.
     */
    public static final class DialogDismiss implements GameDialog {
        private static final long serialVersionUID = -7684487517959319135L;
        public int getId() {
            return DISMISS_DIALOG;
        }
    }

    public static final class DialogAllMy implements GameDialog {
        private static final long serialVersionUID = -7801882655092229507L;
        public int smartId;
        public boolean smartControl;
        public int getId() {
            return ALLMY_DIALOG;
        }
    }
}
