/*
 * Callback interface for durak game events. Each _MID constant is declared just before the method
 * it is paired with, and playSound has no constant. The ids used here run from 1000 to 1010,
 * skipping 1003 and 1008.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.util.Collection;

import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameListener;

public interface DurakGameListener
	extends GameListener
{
	int SHOW_TYPEYOURMOVE_MID = 1000;
	void showTypeYourMove(int smartId, int type, boolean anim);

	int SET_SCREENMENUBUTTON_MID = 1001;
	void setScreenMenuButton(int enableBits, int disableBits, boolean onTouch);

	int SHOW_GAMEDIALOG_MID = 1002;
	void showGameDialog(GameDialog gameDialog);

	int SHOW_DIRECTIONMOVE_MID = 1004;
	void showDirectionMove(Collection<Integer> fromSmartsId, DurakStatus status);

	public static final int SET_PLAYERBAR_MID = 1005;
	public void initViews(boolean refreshAll);

	public static final int SET_DECLARINGTRUMP_MID = 1006;
	public void setDeclaringTrump(DurakStatus status);

	int GAMEOVER_MID = 1007;
	void gameOver(int playerId);

	public void playSound(int resId);

	public static final int SET_DECKCOUNT_MID = 1009;
	public void setDeckCount(int count);

	public static final int SCREENMENU_SELECTED_MID = 1010;
	public void relayoutCardContainer(int smartId);

}
