/*
 * Standard scoring: moves earn or cost points, and the score never drops below zero. Every tenth
 * clock tick costs two points. onTick and move are synchronized, so score updates from the timer
 * thread and the game thread happen one at a time.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import ru.belnotra.cardsdk.game.Smart;

public class RefereeStandart extends Referee {
	private static final long serialVersionUID = 8003082655561831510L;

	/**
	 * Counts down the ticks left until the next time penalty; release resets it to 10.
	 */
	private int fine10sec = 10;

	public RefereeStandart() {
		super();
	}

	@Override
	public void release() {
		fine10sec = 10;

		status.release();
	}

	@Override
	public synchronized void onTick() {
		super.onTick();

		fine10sec--;

		// Example: a score of 1 at the tenth tick becomes -1 and is clamped to 0.
		if (fine10sec == 0) {
			fine10sec = 10;

			int score = status.getScore();

			score -= 2;

			if (score < 0) {
				status.setScore(0);
			} else {
				status.setScore(score);
			}

			gameManager.getGameListener().setScore(status.getScore());
		}
	}

	@Override
	public void viewDeck() {
		status.setViewsDeck(status.getViewsDeck() + 1);
	}

	@Override
	public synchronized void move(Smart srcSmart, Smart targetSmart) {
		int score = 0;

		if (srcSmart.getName() == SolitaireGameManager.DECK_FACE
				&& targetSmart.getName() == SolitaireGameManager.COLUMN) {
			score = 5;
		} else if (srcSmart.getName() == SolitaireGameManager.COLUMN
				&& targetSmart.getName() == SolitaireGameManager.COLUMN
				&& srcSmart.equals(targetSmart)) {
			score = 5;
		} else if (srcSmart.getName() != SolitaireGameManager.HOME
				&& targetSmart.getName() == SolitaireGameManager.HOME) {
			score = 10;
		} else if (srcSmart.getName() == SolitaireGameManager.HOME
				&& targetSmart.getName() == SolitaireGameManager.COLUMN) {
			score = -15;
		} else if (srcSmart.getName() == SolitaireGameManager.DECK_FACE
				&& targetSmart.getName() == SolitaireGameManager.DECK) {
			// Recycling the waste into the stock: with one-card draws, each recycle costs 100;
			// with other draw counts, recycles are free while viewsDeck is 4 or less and cost 20
			// after that.
			int takeCard = gameManager.getTakeCard();

			if (takeCard == 1) {
				score = -100;
			} else if (status.getViewsDeck() > 4) {
				score = -20;
			} else {
				// Returning here leaves the score unchanged.
				return;
			}
		}		
		
		int totalScore = status.getScore() + score;
		
		status.setScore(totalScore < 0 ? 0: totalScore);

	}

}
