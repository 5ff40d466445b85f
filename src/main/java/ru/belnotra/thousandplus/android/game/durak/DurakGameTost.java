/*
 * Three serializable game dialogs used as toasts, told apart by getId. The ids 1 to 3 are unique
 * only within this class, because DurakGameDialog also uses 1 and 2.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.GameDialog;

public class DurakGameTost {
	public static final int TAKE = 1;
	public static final int DISMISS = 2;
	public static final int THINK = 3;

	public static final class ToastTake
		implements GameDialog
	{
		/**
		 * The smart the toast refers to; ToastThink has a field of the same kind.
		 */
		public int smartId;

		private static final long serialVersionUID = 8046866096897065558L;

		@Override
		public int getId()
		{
			return TAKE;
		}

	}

	public static final class ToastDismiss
		implements GameDialog
	{

		private static final long serialVersionUID = -8087460572726594324L;

		@Override
		public int getId() {
			return DISMISS;
		}

	}

	public static final class ToastThink implements GameDialog {

		private static final long serialVersionUID = 7953966073976262182L;

		@Override
		public int getId() {
			return THINK;
		}

		public int smartId;
	}

}
