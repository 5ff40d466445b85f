/*
 * Vegas scoring: each deal costs 52, each card moved onto a HOME pile earns 5, and each card moved
 * off one costs 5. The number of passes through the deck is limited.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import ru.belnotra.cardsdk.game.Smart;

public class RefereeVegas extends Referee {

	private static final long serialVersionUID = 5135390895899964431L;

	private boolean scoreSaved;

	@Override
	public void release() {
		int currentScore = status.getScore();

		status.release();

		// When score saving is on and unchanged since the last deal, 52 is taken from the running
		// score, e.g. 30 becomes -22; otherwise the score restarts at -52.
		if (config.isScoreSaved() && scoreSaved == config.isScoreSaved()) {
			currentScore -= 52;
		} else {
			scoreSaved = config.isScoreSaved();
			currentScore = -52;
		}

		status.setScore(currentScore);
	}

	@Override
	public void viewDeck() {
		status.setViewsDeck(status.getViewsDeck() + 1);
	}

	@Override
	public boolean isAvailableViewDeck() {
		int viewsDeck = status.getViewsDeck();
		int takeCard = gameManager.getTakeCard();

		
		// With one-card draws, only the first pass is allowed; with other draw counts, passes are
		// allowed while viewsDeck is 2 or less.
		if (takeCard == 1 && viewsDeck > 0) {
			return false;
		} if (viewsDeck > 2) {
			return false;
		}

		return true;
	}

	@Override
	public void move(Smart srcSmart, Smart targetSmart) {
		int score = 0;

		// Moving into a HOME pile earns 5 and moving out costs 5. There is no floor, so the
		// score can go negative.
		if (srcSmart.getName() != SolitaireGameManager.HOME
				&& targetSmart.getName() == SolitaireGameManager.HOME) {
			score = 5;
		} else if (targetSmart.getName() != SolitaireGameManager.HOME
				&& srcSmart.getName() == SolitaireGameManager.HOME) {
			score = -5;
		}

		status.setScore(status.getScore() + score);
	}
}
