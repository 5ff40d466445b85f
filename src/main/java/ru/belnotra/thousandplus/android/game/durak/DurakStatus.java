package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.Status;

/**
 * State of the table in a game of Durak: the trump, who leads the bout, who defends and whose
 * turn it is to add cards. A copy of it is kept with each logged move, so undo restores the bout.
 */
public class DurakStatus extends Status {

	private static final long serialVersionUID = -4215630518820437391L;

	/** 1 spades, 2 clubs, 3 diamonds, 4 hearts; 0 until the trump is turned up */
	int suitTrump;

	/** the defender of the current bout */
	int playerIdStruggle;

	/** the lead attacker of the current bout */
	int playerIdBeginDrawing;

	int numRound;

	/** the attacker whose turn it is to add a card */
	int playerIdAttack;

	/** attackers who have passed in a row since the last card was added */
	int passCount;

	/** most attack cards this bout may hold */
	int attackLimit;

	public DurakStatus() {
	}

	public DurakStatus(DurakStatus status) {
		super(status);
		suitTrump = status.suitTrump;
		playerIdStruggle = status.playerIdStruggle;
		playerIdBeginDrawing = status.playerIdBeginDrawing;
		numRound = status.numRound;
		playerIdAttack = status.playerIdAttack;
		passCount = status.passCount;
		attackLimit = status.attackLimit;
	}

	public int getSuitTrump() {
		return suitTrump;
	}

	public int getPlayerIdStruggle() {
		return playerIdStruggle;
	}

	public int getPlayerIdBeginDrawing() {
		return playerIdBeginDrawing;
	}

	@Override
	public void release() {
		super.release();
		suitTrump = 0;
		playerIdStruggle = 0;
		playerIdBeginDrawing = 0;
		numRound = 0;
		playerIdAttack = 0;
		passCount = 0;
		attackLimit = 0;
	}

}
