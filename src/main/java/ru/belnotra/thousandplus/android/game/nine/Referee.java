/*
 * Holds a game's NineStatus and advances it. setDealing opens a round by picking the opener,
 * zeroing the move count and taking a fixed stake from every player into the pot kept in status
 * score. nextMove passes the turn round the table, and addScore and awardScore move points between
 * players and the pot. init must run before the methods that use gameManager or nineCustom, since
 * these transient fields are unset after deserialization. A Timer adds one to status time each
 * second unless paused.
 */
package ru.belnotra.thousandplus.android.game.nine;

import java.io.Serializable;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.client.customization.NineCustom;

public class Referee implements Serializable {

	private static final long serialVersionUID = 5268630158073930234L;
	
	private volatile boolean pauseTimer;
	protected NineStatus status = new NineStatus();
	protected transient NineGameManager gameManager;
	protected transient GameConfig config;
	private transient NineCustom nineCustom;
	private transient Timer timer;
	
	public static final int NINE_WEIGHT=1;
	public static final int TEN_WEIGHT=2;
	public static final int JACK_WEIGHT=4;
	public static final int QUEEN_WEIGHT=8;
	public static final int KING_WEIGHT=16;
	public static final int SEVEN_WEIGHT=16;
	public static final int ACE_WEIGHT=32;
	public static final int SIX_WEIGHT=32;
	public static final int EIGHT_WEIGHT=8;
	public static final int FIVE_WEIGHT=64;
	public static final int FOUR_WEIGHT=128;
	public static final int THREE_WEIGHT=256;
	public static final int TWO_WEIGHT=512;
	
	/**
	 * Lowest at NINE_WEIGHT 1 and doubling toward each end: 2 up to ACE_WEIGHT 32 on one side,
	 * EIGHT_WEIGHT 8 up to TWO_WEIGHT 512 on the other.
	 */
	public static int[] weightCards = {
		TWO_WEIGHT,
		THREE_WEIGHT,
		FOUR_WEIGHT,
		FIVE_WEIGHT,
		SIX_WEIGHT,
		SEVEN_WEIGHT,
		EIGHT_WEIGHT,
		NINE_WEIGHT,
		TEN_WEIGHT,
		JACK_WEIGHT,
		QUEEN_WEIGHT,
		KING_WEIGHT,
		ACE_WEIGHT};
	
	public Referee init(NineGameManager gameManager, GameConfig config, NineCustom nineCustom) {
		this.gameManager=gameManager;
		this.config=config;
		this.nineCustom=nineCustom;
		
		if(status==null) {
			status = new NineStatus();
		}
		
		return this;
	}
	
	public void release() {
		status.release();
	}
	
	public NineStatus getStatus() {
		if(status==null) {
			status = new NineStatus();
		}
		return status;
	}
	
	void setStatus(NineStatus status) {
		this.status=status;
	}
	
	public void onTick() {
		status.setTime(status.getTime()+1);
	}
	
	public void setPauseTimer(boolean isPause) {
		pauseTimer=isPause;
	}
	
	public boolean addScore(NineSmart player) {
		// Charges the rate only when the score is positive and may leave it negative, e.g. score 3
		// at rate 5 leaves -2 and adds 5 to the pot.
		int rate = player.getScore()>0?nineCustom.getRateDefault():0;
		if(rate>0) {
			player.setScore(player.getScore()-rate);
			status.setScore(status.getScore()+rate);
			return true;
		}
		return false;
	}
	
	public void awardScore(NineSmart player) {
		// Pays out the whole pot but leaves status score unchanged.
		player.setScore(player.getScore()+status.getScore());
	}
	
	public void nextRound() {
		status.setNumRound(status.getNumRound()+1);
	}
	
	public void nextMove(Collection<NineSmart> smartsList) {
		status.setNumMove(status.getNumMove()+1);
		int playerMove = status.getPlayerMove();
		playerMove++;
		// Wraps the turn to 0 after the last player, e.g. with 3 players index 2 goes to 0.
		if(!(playerMove<smartsList.size())) {
			playerMove=0;
		}
		status.setPlayerMove(playerMove);
	}
	
	public void setDealing(Collection<NineSmart> smartsList) {
		int playerBeginRound;
		if(status.getNumRound()==0) {
			// the first round is opened by the holder of the nine of suit 3
			final int smartId = gameManager.getPackOfCards().getCard(9, 3, 0, 0).getWhose();
			final Smart smart = gameManager.getSmartsMap().get(smartId);
			playerBeginRound = smart.getColumn();
			status.setPlayerBeginRound(playerBeginRound);
		} else {
			// Later rounds move the opener one place on, wrapping to 0 like nextMove.
			playerBeginRound = status.getPlayerBeginRound();
			playerBeginRound++;
			if(!(playerBeginRound<smartsList.size())) {
				playerBeginRound=0;
			}
			status.setPlayerBeginRound(playerBeginRound);
		}
		status.setNumMove(0);
		status.setPlayerMove(playerBeginRound);
		// The pot starts at players times rate, e.g. 4 players at rate 10 give 40, and each player
		// pays the rate even if this goes negative.
		final int rate = nineCustom.getRateDefault();
		status.setScore(smartsList.size()*rate);
		for(NineSmart smart:smartsList) {
			smart.setScore(smart.getScore()-rate);
		}
	}
	
	public void move(int sourceSmartId, int targetSmartId) {
		
	}
	
	public void startTimer() {
		// Cancels any earlier timer first, so only one task ticks.
		cancelTimer();
		
		pauseTimer=false;
		
		timer = new Timer();
		// The first tick comes after one second and then one follows each second on the Timer
		// thread; pauseTimer is volatile so a pause set elsewhere is seen here.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!pauseTimer) {
					onTick();
				}
			}
		}, 1000, 1000);
	}
	
	public void cancelTimer() {
		if(timer!=null) {
			timer.cancel();
		}
	}

}
