/*
 * Base referee: it holds the game Status and runs a clock that ticks once a second. init must run
 * first, because it sets the game manager and config that startTimer and the timer thread use.
 * Here move and viewDeck do nothing and isAvailableViewDeck always allows a view; the subclasses
 * supply the scoring. gameManager, timer and config are transient, so init must be called again
 * after deserialization, while status is kept.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.client.configuration.SolitaireConfig;

public class Referee implements Serializable {

	private static final long serialVersionUID = 8912883069638320613L;

	protected transient SolitaireGameManager gameManager;

	protected Status status;

	private transient Timer timer;

	protected transient SolitaireConfig config;

	/**
	 * Set through setPauseTimer and read on the timer thread, hence volatile; a tick taken while
	 * paused neither advances the time nor notifies the listener.
	 */
	private volatile boolean pauseTimer;

	public static final int NINE_WEIGHT = 1;
	public static final int TEN_WEIGHT = 2;
	public static final int JACK_WEIGHT = 4;
	public static final int QUEEN_WEIGHT = 8;
	public static final int KING_WEIGHT = 16;
	public static final int ACE_WEIGHT = 32;
	public static final int SIX_WEIGHT = 32;
	public static final int SEVEN_WEIGHT = 16;
	public static final int EIGHT_WEIGHT = 8;
	public static final int FIVE_WEIGHT = 64;
	public static final int FOUR_WEIGHT = 128;
	public static final int THREE_WEIGHT = 256;
	public static final int TWO_WEIGHT = 512;

	/**
	 * Entries follow the constant names from TWO to ACE, so index 0 is TWO_WEIGHT; every value is
	 * a power of two, and SIX and ACE share 32.
	 */
	public static int[] weightCards = { TWO_WEIGHT, THREE_WEIGHT, FOUR_WEIGHT,
			FIVE_WEIGHT, SIX_WEIGHT, SEVEN_WEIGHT, EIGHT_WEIGHT, NINE_WEIGHT,
			TEN_WEIGHT, JACK_WEIGHT, QUEEN_WEIGHT, KING_WEIGHT, ACE_WEIGHT };

	public Referee init(SolitaireGameManager gameManager, SolitaireConfig config) {
		this.gameManager = gameManager;

		this.config = config;

		// A status restored by deserialization is kept, so a restored game keeps its score and
		// time.
		if (status == null)
			status = new Status();

		return this;
	}

	void setConfig(SolitaireConfig config) {
		this.config = config;
	}

	public void release() {
		status.release();
	}

	public Status getStatus() {
		if (status == null)
			status = new Status();

		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Copies only the score and the deck view count; the time is left unchanged.
	 */
	synchronized void copyFrom(Status statusSrc) {
		if (statusSrc != null) {

			status.setScore(statusSrc.getScore());
			status.setViewsDeck(statusSrc.getViewsDeck());
		}
	}

	public void onTick() {
		status.setTime(status.getTime() + 1);
	}

	public void setPauseTimer(boolean pauseTimer) {
		this.pauseTimer = pauseTimer;
	}

	public void viewDeck() {
	}

	public boolean isAvailableViewDeck() {
		return true;
	}

	public void move(Smart srcSmart, Smart targetSmart) {
	}

	public void startTimer() {
		// Cancelling first keeps two timers from ticking at once when the clock is restarted.
		cancelTimer();
		if (config.isCountTime()) {
			pauseTimer = false;
			timer = new Timer();
			// The first tick comes after one second and the next every second after, on the
			// Timer's own background thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!pauseTimer) {
						onTick();

						gameManager.getGameListener().setTime(
								status.getTime());
						
					}
				}
			}, 1000, 1000);
		}
	}

	public void cancelTimer() {
		// A cancelled Timer cannot be scheduled again, so startTimer always creates a new one.
		if (timer != null)
			timer.cancel();
	}
}
