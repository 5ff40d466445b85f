/*
 * Round state on top of Status: round and move counters, the column of the round's opener and of
 * the player to move, and scoreSrc. The copy constructor copies these after the base copy. release
 * resets only the two counters, leaving the columns and scoreSrc as they were.
 */
package ru.belnotra.thousandplus.android.game.nine;

import ru.belnotra.cardsdk.game.Status;

public class NineStatus extends Status {

	private static final long serialVersionUID = 3738790310927635463L;
	
	private int scoreSrc;
	private int numRound;
	private int playerBeginRound;
	private int playerMove;
	private int numMove;
	
	public NineStatus() {
		this.numRound=0;
		this.numMove=0;
	}
	
	public NineStatus(NineStatus status) {
		super(status);
		
		setNumMove(status.getNumMove());
		setNumRound(status.getNumRound());
		setPlayerBeginRound(status.getPlayerBeginRound());
		setPlayerMove(status.getPlayerMove());
		setScoreSrc(status.getScoreSrc());
	}

	public int getScoreSrc() {
		return scoreSrc;
	}

	public void setScoreSrc(int scoreSrc) {
		this.scoreSrc = scoreSrc;
	}

	public int getNumRound() {
		return numRound;
	}

	public void setNumRound(int numRound) {
		this.numRound = numRound;
	}

	public int getPlayerBeginRound() {
		return playerBeginRound;
	}

	public void setPlayerBeginRound(int playerBeginRound) {
		this.playerBeginRound = playerBeginRound;
	}

	public int getPlayerMove() {
		return playerMove;
	}

	public void setPlayerMove(int playerMove) {
		this.playerMove = playerMove;
	}

	public int getNumMove() {
		return numMove;
	}

	public void setNumMove(int numMove) {
		this.numMove = numMove;
	}

	@Override
	public void release() {
		super.release();
		numRound=0;
		numMove=0;
	}

}
