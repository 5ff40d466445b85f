/*
 * A Move that also carries two pairs of int codes, one for screen menu buttons and one for
 * responses, each split into a current and a future value. Every code starts at 0 and is changed
 * only through its setter. The constructors pass their arguments straight to Move, which takes one
 * card or a list of cards moved from one smart id to another.
 */
package ru.belnotra.thousandplus.android.game.durak;

import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Move;

public class DurakMove
	extends Move
{
	private static final long serialVersionUID = 3940381372199245260L;

	/**
	 * The button code for now, next to the one meant for a later step.
	 */
	private int currentScreenMenuButtonCode = 0;
	private int futureScreenMenuButtonCode = 0;

	/**
	 * The response code for now; futureResponseCode holds the later one.
	 */
	private int currentResponseCode = 0;
	private int futureResponseCode = 0;


	public DurakMove()
	{
		super();
	}

	public DurakMove(int smartIdSrc, int smartIdTarget, Card srcCard)
	{
		super(smartIdSrc, smartIdTarget, srcCard);
	}

	public DurakMove(int smartIdSrc, int smartIdTarget,
			List<Card> srcCards)
	{
		super(smartIdSrc, smartIdTarget, srcCards);
	}

	public int getCurrentResponseCode() {
		return currentResponseCode;
	}

	public void setCurrentResponseCode(int responseCode) {
		this.currentResponseCode = responseCode;
	}

	public int getFutureResponseCode() {
		return futureResponseCode;
	}

	public void setFutureResponseCode(int futureResponseCode) {
		this.futureResponseCode = futureResponseCode;
	}

	public int getCurrentScreenMenuButtonCode() {
		return currentScreenMenuButtonCode;
	}

	public void setCurrentScreenMenuButtonCode(int currentScreenMenuButtonCode) {
		this.currentScreenMenuButtonCode = currentScreenMenuButtonCode;
	}

	public int getFutureScreenMenuButtonCode() {
		return futureScreenMenuButtonCode;
	}

	public void setFutureScreenMenuButtonCode(int futureScreenMenuButtonCode) {
		this.futureScreenMenuButtonCode = futureScreenMenuButtonCode;
	}

}
