/*
 * Holds the thousand-specific game state on top of Status: round, move and drawing counters, the
 * player ids tied to each role in a round, the trump suit, gold-round flags, pass count and tender
 * values. Fields are package-private, so other classes in this package read and change them
 * directly. The copy constructor and release both list every field, so any new field needs adding
 * in both places.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import ru.belnotra.cardsdk.game.Status;

public class ThousandStatus extends Status {

	private static final long serialVersionUID = 3738790310927635463L;
	
	int numRound = 0;
	int numGoldRound = 0;
	int numMove = 0;
	int numCardDrawing = 0;
	int playerIdBeginRound;
	int playerIdMove;
	int playerIdDealing = 0;
	int playerIdBeginDrawing = 0;
	int playerIdSetTramp = 0;
	int playerIdWinWidow = 0;
	int playerIdSetAceTrump = 0;
	int suitTrump = 0;
	boolean isGoldRound;
	int countPass = 0;
    int scoreSrc;
    int valueTender = 0;
    boolean isPlayingGoldRound;


    public ThousandStatus() {
		
	}
	
	/**
	 * Copies each field after super copies the base state, giving an independent snapshot of
	 * primitives.
	 */
	public ThousandStatus(ThousandStatus status) {
		super(status);
		this.numRound = status.numRound;
		this.numGoldRound = status.numGoldRound;
		this.numMove = status.numMove;
		this.numCardDrawing = status.numCardDrawing;
		this.playerIdBeginRound = status.playerIdBeginRound;
		this.playerIdMove = status.playerIdMove;
		this.playerIdDealing = status.playerIdDealing;
		this.playerIdBeginDrawing = status.playerIdBeginDrawing;
		this.playerIdSetTramp = status.playerIdSetTramp;
		this.playerIdSetAceTrump = status.playerIdSetAceTrump;
		this.playerIdWinWidow = status.playerIdWinWidow;
		this.suitTrump = status.suitTrump;
		this.isGoldRound = status.isGoldRound;
		this.countPass = status.countPass;
        this.scoreSrc = status.scoreSrc;
        this.valueTender = status.valueTender;
        this.isPlayingGoldRound = status.isPlayingGoldRound;

	}
	
	public int getPlayerIdSetTramp() {
		return playerIdSetTramp;
	}
	
	public int getSuitTrump() {
		return suitTrump;
	}

	public boolean isGoldRound(){return isGoldRound;}

	public int getPlayerIdSetAceTrump() {
		return playerIdSetAceTrump;
	}
	
	/**
	 * Returns every counter, player id and flag to 0 or false after the base reset;
	 * playerIdBeginRound and playerIdMove end at 0 like the rest.
	 */
	@Override
	public void release() {
		super.release();
		numRound = 0;
		numGoldRound = 0;
		numMove = 0;
		numCardDrawing = 0;
		playerIdBeginRound = 0;
		playerIdMove = 0;
		playerIdDealing = 0;
		playerIdBeginDrawing = 0;
		playerIdSetTramp = 0;
		playerIdSetAceTrump = 0;
		playerIdWinWidow = 0;
		suitTrump = 0;
		countPass = 0;
		scoreSrc = 0;
		valueTender = 0;
		isGoldRound = false;
        isPlayingGoldRound = false;
	}

}
