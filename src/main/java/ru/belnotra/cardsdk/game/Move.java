package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс, представляющий один ход, который можно откатить или переиграть заново.
 * Любой полносвязный (т.е. безусловный) ход параметрезуется инициатором и целью
 * перемещения, а также списком карт для перемещения.
 * 
 * @see MoveLog
 * 
 */
public class Move implements Serializable
{

	private static final long serialVersionUID = 8735351394482122315L;

	public static final int MOVE_ID = 0;

	public static final int MOVELOG_ID = 1;

	private int srcSmartId; // источник перемещения

	private int targetSmartId; // цель перемещения

	/**
	 * Only card ids are stored. getCards resolves them against whatever Cards is passed in, so the
	 * move holds no Card objects.
	 */
	private ArrayList<Integer> cardsId; // списко карт для перемещения

	private Status currentStatus; // текущий статус карт на столе перед ходом

	private Status futureStatus; // будущий статус карт на столе после хода

	private boolean reversCards = false; // обратить список карт для переноса
											// списка

	/**
	 * Пустой конструктор, необходимый для унификации процесса сериализации
	 */
	public Move()
	{
		// Only this constructor calls init, so a subclass that relies on init must be built
		// through it. Deserialization runs no constructor of this class.
		init();
	}

	/**
	 * Полный конструктор
	 * 
	 * @param srcSmartId
	 *            - источник перемещения
	 * @param targetSmartId
	 *            - цель перемещения
	 * @param cards
	 *            - списко карт для перемещения
	 */
	public Move(int srcSmartId, int targetSmartId, List<Card> cards)
	{
		this.srcSmartId = srcSmartId;
		this.targetSmartId = targetSmartId;
		// cards must not be null. The order of the ids follows the list order.
		cardsId = new ArrayList<Integer>(cards.size());
		for (Card c : cards)
		{
			cardsId.add(c.getId());
		}
	}

	/**
	 * В сравнение с полным конструктором, легким, но зато ускоренным
	 * 
	 * @param srcSmartId
	 *            - источник перемещения
	 * @param targetSmartId
	 *            - цель перемещения
	 * @param card
	 *            - карта для перемещения
	 */
	public Move(int srcSmartId, int targetSmartId, Card card)
	{
		this.srcSmartId = srcSmartId;
		this.targetSmartId = targetSmartId;
		cardsId = new ArrayList<Integer>(1);
		cardsId.add(card.getId());
	}

	/**
	 * Может быть понадобится настроить наследуемый класс перед использованием
	 */
	public void init()
	{

	}

	/**
	 * @return источник перемещения
	 */
	public int getSrcSmartId()
	{
		return srcSmartId;
	}

	/**
	 * @param srcSmartId
	 *            устанавливаем источник перемещения
	 */
	public void setSrcSmartId(int srcSmartId)
	{
		this.srcSmartId = srcSmartId;
	}

	/**
	 * @return цель перемещения
	 */
	public int getTargetSmartId()
	{
		return targetSmartId;
	}

	/**
	 * Считываем из колоды карты для перемещения списка
	 * 
	 * @param pOfC
	 *            - колода, откуда считываются карты
	 * @return список карт для перемещения списка
	 */
	public List<Card> getCards(Cards pOfC)
	{
		ArrayList<Card> cards = new ArrayList<Card>();
		// cardsId is null after the no-arg constructor, which gives an empty list.
		if (cardsId != null)
		{
			for (Integer id : cardsId)
			{
				cards.add(pOfC.getCard(id));
			}
		}
		return cards;
	}

	/**
	 * Считывает из колоды обратную последовательность перемещения карт, без
	 * изменения самого состояния карт
	 * 
	 * @param pOfC
	 *            - колода, откуда считываются карты
	 * @return список карт для перемещения списка
	 */
	public List<Card> getRevesrCards(Cards pOfC)
	{
		List<Card> cards = getCards(pOfC);
		// With the flag off or fewer than two cards, the getCards list is returned unchanged.
		// Otherwise a reversed copy is returned, e.g. [a, b, c] gives [c, b, a].
		if (!isReversCards() || cards.size() <= 1)
		{
			return cards;
		}
		List<Card> reverCard = new ArrayList<Card>(cards.size());
		for (int i = cards.size() - 1; i > -1; i--)
		{
			reverCard.add(cards.get(i));
		}
		return reverCard;
	}

	/**
	 * @return статус игровых карт на игровом стаде до сделанного хода
	 */
	public Status getCurrentStatus()
	{
		return currentStatus;
	}

	/**
	 * Устанавливаем текущее состояние карт на столе
	 */
	public void setCurrentStatus(Status currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	/**
	 * @return статус игровых карт на игровом стаде после совершения хода
	 */
	public Status getFutureStatus()
	{
		return futureStatus;
	}

	/**
	 * Устанавливаем будущее состояние карт на столе
	 */
	public void setFutureStatus(Status futureStatus)
	{
		this.futureStatus = futureStatus;
	}

	/**
	 * @return если true, то необходимо развернуть список карт для перемещения
	 */
	public boolean isReversCards()
	{
		return reversCards;
	}

	/**
	 * Устанавливаем необходимость обратного перемещения списка карт
	 */
	public void setReversCards(boolean reversCards)
	{
		this.reversCards = reversCards;
	}

}
