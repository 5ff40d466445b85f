/*
 * Dialog ids for this game and the round-won dialog, a serializable GameDialog with id ROUNDWON
 * whose public fields carry game-over state and a smart id.
 */
package ru.belnotra.thousandplus.android.game.nine;

import java.io.Serializable;

import ru.belnotra.cardsdk.game.GameDialog;

public class NineGameDialog {

	public static final int ROUNDWON = 0;
	
	public static class DialogRoundWon implements GameDialog, Serializable {

		private static final long serialVersionUID = 5431183040274744863L;

		@Override
		public int getId() {
			return ROUNDWON;
		}
		
		public boolean isGameOver;
		public int smartId;
		
	}
	
	
}
