/*
 * Keeps the thousand game's serializable ThousandStatus together with transient links to the
 * manager, config and customization, which init must restore after deserialization. getStatus
 * serves the remote status to a multiplayer client and the local one otherwise. addScore moves the
 * default rate from a player's score into the status score, and awardScore pays that whole amount
 * to a player. A Timer adds one to the status time each second unless paused.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.thousandplus.client.customization.ThousandCustom;

public class Referee implements Serializable {

    private static final long serialVersionUID = 5268630158073930234L;

	public final static int ACE_WEIGHT = 11;
	public final static int TEN_WEIGHT = 10;
	public final static int KING_WEIGHT = 4;
	public final static int QUEEN_WEIGHT = 3;
	public final static int JACK_WEIGHT = 2;
	public final static int NINE_WEIGHT = 0;
	public final static int EIGHT_WEIGHT = 8;
	public final static int SEVEN_WEIGHT = 16;
	public final static int SIX_WEIGHT = 32;
	public final static int FIVE_WEIGHT = 32;
	public final static int FOUR_WEIGHT = 32;
	public final static int THREE_WEIGHT = 32;
	public final static int TWO_WEIGHT = 32;

	/**
	 * Indexed by rank from two at index 0 to ace at index 12, 13 entries in all.
	 */
	public static int[] weightCards = { Referee.TWO_WEIGHT, Referee.THREE_WEIGHT, Referee.FOUR_WEIGHT,
			Referee.FIVE_WEIGHT, Referee.SIX_WEIGHT, Referee.SEVEN_WEIGHT, Referee.EIGHT_WEIGHT,
			Referee.NINE_WEIGHT, Referee.TEN_WEIGHT, Referee.JACK_WEIGHT, Referee.QUEEN_WEIGHT, Referee.KING_WEIGHT,
			Referee.ACE_WEIGHT };

	/**
	 * Transient fields are null after deserialization until init runs, while status is serialized
	 * and survives.
	 */
	protected transient ThousandGameManager gameManager;
	protected transient GameConfig config;
	private transient ThousandCustom thousandCustom;
	private transient Timer timer;

	protected ThousandStatus status;

	/**
	 * volatile so that the Timer thread sees changes made by setPauseTimer on other threads.
	 */
	private volatile boolean pauseTimer;

	public Referee() {
		status = new ThousandStatus();
	}

	public Referee(ThousandGameManager gameManager, GameConfig gameConfig, ThousandCustom thousandCustom) {
		this.status = new ThousandStatus();
		init(gameManager, gameConfig, thousandCustom);
	}

	public void init(ThousandGameManager gameManager, GameConfig gameConfig, ThousandCustom thousandCustom) {
		this.gameManager = gameManager;
		this.config = gameConfig;
		this.thousandCustom = thousandCustom;
		// Keeps an existing status, such as one restored by deserialization, instead of replacing
		// it.
		if (status == null) {
			status = new ThousandStatus();
		}
	}
	
	public void release() {
		status.release();
	}

	public ThousandStatus getStatus() {
		// A multiplayer client never gets the local status; a null remote status yields a new
		// empty object that is not stored, so each such call returns a fresh one.
		if (gameManager.isMpClient()) {
			ThousandStatus status = (ThousandStatus) gameManager.getRemoteStatus();
			if (status == null) {
				status = new ThousandStatus();
			}
			return status;
		} else {
			if (status == null) {
				status = new ThousandStatus();
			}
			return status;
		}
	}

	void setStatus(ThousandStatus status) {
		this.status = status;
	}

	public void onTick() {
		// Runs on the Timer thread and updates the local status field, not getStatus, so on a
		// multiplayer client the ticks go to the local copy.
		status.setTime(status.getTime() + 1);
	}

	public void setPauseTimer(boolean pauseTimer) {
		this.pauseTimer = pauseTimer;
	}

	public boolean addScore(PlayerSmart playerSmart) {
		// The rate is taken only from a positive score and is not capped by it. Example: score 100
		// with rate 10 gives 90, the status score grows by 10 and true is returned; score 5
		// becomes -5.
		int rate = 0;
		if (playerSmart.getScore() > 0) {
			rate = thousandCustom.getRateDefault();
		}
		if (rate > 0) {
			playerSmart.setScore(playerSmart.getScore() - rate);
			status.setScore(status.getScore() + rate);
			return true;
		}
		return false;
	}

	public void awardScore(PlayerSmart playerSmart) {
		// The status score is left unchanged, so each call pays the full amount again.
		playerSmart.setScore(playerSmart.getScore() + status.getScore());
	}

	public void nextRound() {
		status.numRound++;
	}

	public void move(int srcSmart, int targetSmart) {

	}

	public void startTimer() {
		// Cancelling first keeps a single timer ticking; the first tick comes after 1000 ms and
		// then every 1000 ms.
		cancelTimer();
		pauseTimer = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!pauseTimer) {
					onTick();
				}
			}
		}, 1000, 1000);
	}

	public void cancelTimer() {
		// The field keeps the cancelled Timer, and calling cancel on it again has no effect.
		if (timer != null) {
			timer.cancel();
		}
	}

}
