package ru.belnotra.cardsdk.game;

import java.util.Vector;

/**
 * Журнал всех ходов. Каждый игровой ход можно откатить или переиграть заново,
 * дополнительным условиям является необходимость синхронного положения всех 
 * игровых карт всех организаторов.
 * 
 * @see Move
 * 
 */
public class MoveLog extends Move
{

	private static final long serialVersionUID = 7994732599614647835L;

	private Vector<Move> moveList; // вектор с ходами
	/**
	 * ixNext counts the applied moves. Entries before it can be undone, and entries from it onward
	 * can be redone.
	 */
	private int ixNext = 0; // индекс указывает на следующую позицию для считывания
	private int maxLogSize = Short.MAX_VALUE; // макс размер журнала, после превышения которого удаляются самые старые ходы
	
	@Override
	public void init()
	{
		super.init();
		// init runs from the Move constructor before this class's field initializers. maxLogSize
		// is therefore still 0 here and becomes 32767. moveList has no initializer, so the vector
		// created here survives.
		if(maxLogSize == 0)
		{
			maxLogSize = Short.MAX_VALUE;
		}
		if(moveList == null)
		{
			moveList = new Vector<Move>();
		}
	}
	
	/**
	 * @return идентификации типа журнала
	 */
	public int getId()
	{
		return MOVELOG_ID;
	}

	/**
	 * Удаляет все информацию о ходах
	 */
	public void removeAllMoves()
	{
		moveList.clear();
		ixNext = 0;
	}

	/**
	 * @return текущий размер журнала
	 */
	public int size()
	{
		return moveList.size();
	}

	/**
	 * Возвращаем конкретный ход из журнала по индексу
	 * 
	 * @param ix
	 *            - индекс указывает на запрашиваемый ход
	 */
	public Move getMoveAt(int ix)
	{
		return moveList.get(ix);
	}

	/**
	 * @param move
	 *            - очередной ход для записи в журнал
	 */
	public void add(Move move)
	{
		if (ixNext < moveList.size())
		{ // если новый ход записывается в посредину журнала, то удаляем из
			// журнала все последующие ходы
			moveList.setSize(ixNext);
		}
		// e.g. 5 moves with ixNext 3: the log shrinks to 3 entries, then grows to 4 with ixNext 4.
		moveList.add(move);
		ixNext++;

		// Only one oldest move is dropped per add. A smaller maxLogSize therefore shrinks an
		// existing log gradually.
		if (moveList.size() > maxLogSize)
		{
			moveList.remove(0);
			ixNext--;
		}
	}

	/**
	 * @return последний, т.е. самый "свежий" ход
	 */
	public Move getLastMove()
	{
		return moveList.size() > 0 ? moveList.lastElement() : null;
	}

	/**
	 * @return предыдущий ход со смещением указателя журнала (указатель
	 *         доступности ходов в журнале) назад
	 */
	public Move getPrevMove()
	{
		// Returns the move to undo and leaves ixNext on it. At 0 it returns null and ixNext stays
		// at 0.
		ixNext--;
		if (ixNext < 0)
		{
			ixNext = 0;
			return null;
		}
		return getMoveAt(ixNext);
	}

	/**
	 * @return текущий ход
	 */
	public Move getCurrentMove()
	{
		int ix = ixNext - 1;
		if (ix < 0 || ix >= moveList.size())
		{
			return null;
		}
		return getMoveAt(ix);
	}

	/**
	 * @return следующий ход со смещением указателя журнала (указатель
	 *         доступности ходов в журнале) вперед
	 */
	public Move getNextMove()
	{
		if (ixNext >= moveList.size())
		{
			return null;
		}
		// Returns the move to redo and advances past it.
		Move m = getMoveAt(ixNext);
		ixNext++;
		return m;
	}

	/**
	 * @return следующий ход в журнале, если он есть
	 * 
	 * @see #getNextMove()
	 */
	public Move getNextMoveTest()
	{
		return ixNext < moveList.size() ? getMoveAt(ixNext) : null;
	}

	/**
	 * @param maxLogSize
	 *            - макс размер журнала, после превышения которого удаляются
	 *            самые старые ходы
	 */
	public void setMaxLogSize(int maxLogSize)
	{
		this.maxLogSize = maxLogSize;
	}
	
	/**
	 * @return если true, то возможно сделать undo() хода в журнале, иначе false
	 */
	public boolean isAvailableUndo()
	{
		return ixNext > 0 && ixNext - 1 < moveList.size();
	}

	/**
	 * @return если true, то возможно сделать redo() хода в журнале, иначе false
	 */
	public boolean isAvailableRedo()
	{
		return ixNext > -1 && ixNext < moveList.size();
	}

}
