/*
 * Callbacks from the game logic to its display: filling and refreshing card containers from
 * Smarts, and relocating, rotating and auto-moving cards with an AnimateAction to run when each
 * finishes. It also covers the screen lock, undo and redo state, the player bar, toasts and
 * remote-client setup.
 */
package ru.belnotra.cardsdk.game;

import java.util.Collection;
import java.util.List;

public interface GameListener {

	/**
	 * Ten distinct, consecutive ids, from 0x00 to 0x09.
	 */
	public static final int INIT_CLIENT_MID = 0x00;
	public static final int FILL_CARDCONT_MID = 0x01;
	public static final int RELOCATE_CARDS_MID = 0x02;
	public static final int MOVE_MID = 0x03;
	public static final int REFRESH_CARDCONTAINER_MID = 0x04;
	public static final int SET_PROFILES_MID = 0x05;
	public static final int CHANGED_PROFILE_MID = 0x06;
	public static final int ROTATE_CARD_MID = 0x07;
	public static final int SHOW_GAMETOAST_MID = 0x08;
	public static final int ROTATE_CARDS_MID = 0x09;
	
	void fillCardCont(Collection<Smart> smarts, Runnable onEndAction);

	void refreshCardContainer(Collection<Smart> smarts);

	void lockGameScreen(boolean lock);

	void setEnableUndoRedo(boolean undo, boolean redo);

	boolean prepareRemoteClient();

	void prepareRemoteProfiles();

	void setPlayerBar(Collection<Integer> smartsId, Status status);
	
	void requestAutoMoveCards(GameManager.AnimateAction onEndAction);

	/**
	 * whoseFrom and whoseTo are owner values as kept in Card.whose, and insertTo is the index in
	 * the target at which the cards go, -1 to append them.
	 */
	void relocateCards(int whoseFrom, int whoseTo, List<Card> cards, int insertTo, GameManager.AnimateAction onEndAction);

	/**
	 * Acts on a single card, while rotateCards takes Smart ids instead.
	 */
	void rotateCard(Card card, GameManager.AnimateAction onEndAction);
	
	void rotateCards(Collection<Integer> smartsId, GameManager.AnimateAction onEndAction);

	void showGameToast(GameDialog gameDialog);

	void showToast(int msgId);

	boolean isMPServer();

}
