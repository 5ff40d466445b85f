/*
 * Callback contract through which the thousand game logic drives its screen, adding trump
 * declaration, sound, score table, dialogs and per-place tender display to the base GameListener.
 * Message ids run from 1000 to 1009, one per constant.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import java.util.Collection;

import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameListener;

public interface ThousandGameListener extends GameListener {
	
	/**
	 * Ids start at 1000, which keeps them apart from the 1..9 dialog ids and the 2..3 toast ids.
	 */
	public static final int SHOW_TYPEYOURMOVE_MID = 1000;
	public static final int SHOW_PLAYERTENDERVALUE_MID = 1001;
	public static final int SHOW_GAMEDIALOG_MID = 1002;
	public static final int SET_PLAYERBAR_MID = 1003;
	public static final int SHOW_DECLARINGTRUMP_MID = 1004;
	public static final int GAMEOVER_MID = 1005;
	public static final int FILL_SCORESHEET_MID = 1006;
	public static final int PLAY_SOUND_MID = 1007;
	public static final int SET_VISIBLEBLANKVIEW_MID = 1008;
	public static final int CLICK_GAMEDIALOG_MID = 1009;

	void showDeclaringTrump(final Collection<Integer> pretendents, final ThousandStatus status);
    void playSound(final int soundId);
    void initViews(final boolean showSpareCards);
	/**
	 * Receives the same Scoresheet instance the game keeps; the parameter is not copied here.
	 */
	void fillScoresheet(final Collection<Integer> pretendents, final Scoresheet sourceScore);
	/**
	 * Takes any GameDialog, so both ThousandGameDialog and ThousandGameToast payloads arrive here.
	 */
	void showGameDialog(final GameDialog dialog);
	void setVisibleBlankView(final int place, final int visibility, final boolean isAnimate);
	void showPlayerTenderValue(final int place, final int value, final boolean isAnimate);
	void showTypeYourMove(final int place, final int value);
	void gameOver(final int winner, Collection<Integer> pretendents);
}
