/*
 * Serializable toast payloads sent as GameDialog objects. Their ids 2 and 3 equal ASSIGN and
 * AFTEDOWNCARDS in ThousandGameDialog, so a receiver must tell toasts from dialogs by type, not by
 * id alone.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.cardsdk.game.GameDialog;

public class ThousandGameToast {

	public static final int DISMISS = 2;
	public static final int THINK = 3;
	
	
	public static final class ToastDismiss implements GameDialog {
		
		private static final long serialVersionUID = -8087460572726594324L;

		public int getId() {
			return DISMISS;	
		}
	}

	public static final class ToastThink implements GameDialog {
		
		private static final long serialVersionUID = 7953966073976262182L;
		
		public int smartId;
		
		public int getId() {
			return THINK;	
		}
	}

}
