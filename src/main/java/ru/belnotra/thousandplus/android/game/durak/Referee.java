/*
 * Counts play time and rounds in a DurakStatus that survives serialization. The manager, config
 * and timer are transient and must be restored through init. startTimer runs a background Timer
 * whose tick adds one to the status time each second unless paused. getStatus reads the remote
 * status for a multiplayer client and the local one otherwise.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import ru.belnotra.cardsdk.client.configuration.GameConfig;

public class Referee implements Serializable {
	
	private static final long serialVersionUID = 8425153303915357737L;
	
	public static final int TWO_WEIGHT = 2;
	
	public static final int THREE_WEIGHT = 3;
	
	public static final int FOUR_WEIGHT = 4;
	
	public static final int FIVE_WEIGHT = 5;
	
	public static final int SIX_WEIGHT = 6;
	
	public static final int SEVEN_WEIGHT = 7;
	
	public static final int EIGHT_WEIGHT = 8;
	
	public static final int NINE_WEIGHT = 9;
	
	public static final int TEN_WEIGHT = 10;
	
	public static final int JACK_WEIGHT = 11;
	
	public static final int QUEEN_WEIGHT = 12;
	
	public static final int KING_WEIGHT = 13;
	
	public static final int ACE_WEIGHT = 14;	
	
	/**
	 * Weights in rank order, from two at index 0 to ace at index 12.
	 */
	public static int[] weightCards = new int[] {
			TWO_WEIGHT, THREE_WEIGHT, FOUR_WEIGHT, FIVE_WEIGHT, SIX_WEIGHT, SEVEN_WEIGHT, EIGHT_WEIGHT, NINE_WEIGHT, 
			TEN_WEIGHT, JACK_WEIGHT, QUEEN_WEIGHT, KING_WEIGHT, ACE_WEIGHT};

	protected transient DurakGameManager gameManager;
	
	protected transient GameConfig config;
	
	protected DurakStatus status;
	
	private transient Timer timer;
	
	/**
	 * Volatile because the timer thread reads it while the game thread sets it.
	 */
	private volatile boolean pauseTimer;
	
	public Referee() {
		super();
	}
	
	public Referee(DurakGameManager gameManager, GameConfig config) {
	    this();
	    init(gameManager, config);
	}
	
	public void init(DurakGameManager gameManager, GameConfig config) {
		this.gameManager = gameManager;		
		this.config = config;
		// Keeps a status restored from serialization instead of replacing it.
		if (status == null) {
			this.status = new DurakStatus();
		}
	}
	
	public void release() {
	    status.release();
	}	
	
	public DurakStatus getStatus() {
		DurakStatus resut;
		if (gameManager.isMpClient()) {
			resut = (DurakStatus) gameManager.getRemoteStatus();
			// A client with no remote status yet gets a fresh empty status that is not stored.
			if (resut == null) {
				resut = new DurakStatus();
			}
		} else {
			if (status == null) {
				status = new DurakStatus();
			}
			resut = status;
		}
		return resut;
	}
	
	void setStatus(DurakStatus status) {
	    this.status = status;
	}
	
	public void onTick() {
		// Adds to the local status field directly, not to what getStatus returns for a client.
		status.setTime(status.getTime()+1);
	}
	
	public void setPauseTimer(boolean flag) {
		pauseTimer = flag;
	}
	
	public void nextRound() {
		status.numRound++;
	}
	
	public void move(int srcSmart, int targetSmart) { }
	
	public void startTimer() {
		// Cancels any earlier timer so that only one tick thread counts; the first tick comes
		// after one second, then one every second.
		cancelTimer();
		pauseTimer = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (pauseTimer) {
					return;
				}
				onTick();
			}
			
		}, 1000, 1000);
	}
	
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();	
		}
	}

}
