package ru.belnotra.cardsdk.game;

import java.io.Serializable;

/**
 * Base status of the table: score (the bank in Nine), time in seconds and the number of passes
 * through the deck. Games extend it with their own fields.
 */
public class Status implements Serializable
{

	private static final long serialVersionUID = -2480347329541796513L;

	private int score;

	private int time;

	private int viewsDeck;

	public Status()
	{

	}

	public Status(Status status)
	{
		score = status.getScore();
		time = status.getTime();
		viewsDeck = status.getViewsDeck();
	}

	public void release()
	{
		score = 0;
		time = 0;
		viewsDeck = 0;
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public int getViewsDeck()
	{
		return viewsDeck;
	}

	public void setViewsDeck(int viewsDeck)
	{
		this.viewsDeck = viewsDeck;
	}
}
