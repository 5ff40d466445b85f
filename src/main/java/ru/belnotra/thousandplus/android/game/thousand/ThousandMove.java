package ru.belnotra.thousandplus.android.game.thousand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Move;

/**
 * A move of the user's in the MoveLog. Besides the card it keeps the table as it was before the
 * move (undo restores it) and as it was when the user's next move was asked for (redo restores
 * it); the latter stays null until then.
 */
public class ThousandMove
	extends Move
{
	private static final long serialVersionUID = -4630173591468262347L;

	private Table current;

	private Table future;

	public ThousandMove(int smartIdSrc, int smartIdTarget, Card card)
	{
		super(smartIdSrc, smartIdTarget, card);
	}

	public Table getCurrent()
	{
		return current;
	}

	public void setCurrent(Table current)
	{
		this.current = current;
	}

	public Table getFuture()
	{
		return future;
	}

	public void setFuture(Table future)
	{
		this.future = future;
	}

	/**
	 * The table at one moment: the faze, the status, the players' data, each card's place (by its
	 * index in the pack) and the cards of each smart in their order.
	 */
	static final class Table implements Serializable
	{
		private static final long serialVersionUID = 2714856830517203321L;

		int faze;

		ThousandStatus status;

		int[] where;

		int[] whose;

		int[] bindSmartId;

		int[] attr;

		HashMap<Integer, ArrayList<Integer>> cards = new HashMap<Integer, ArrayList<Integer>>();

		HashMap<Integer, PlayerSmart.Data> data = new HashMap<Integer, PlayerSmart.Data>();
	}
}
