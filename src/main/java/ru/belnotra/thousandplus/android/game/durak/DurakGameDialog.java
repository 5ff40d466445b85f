/*
 * Two serializable game dialogs, each identified by its int constant through getId.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.GameDialog;

public class DurakGameDialog {

	public static final int ROUNDFINISH = 1;

	/**
	 * Carries the id of the smart the round concerns and a take flag, both as public fields.
	 */
	public static final class DialogRoundFinish implements GameDialog {
		private static final long serialVersionUID = 1363730517153930150L;

		public int smartId;

		public boolean take;

		@Override
		public int getId() {
			return ROUNDFINISH;
		}

	}

	public static final int DISMISS_DIALOG = 2;

	public static final class DialogDismiss implements GameDialog {

		private static final long serialVersionUID = -5708880099165584313L;

		@Override
		public int getId() {
			return DISMISS_DIALOG;
		}

	}

}
