package ru.belnotra.cardsdk.game;

public abstract class MultiPlayerGameManager extends GameManager
{

	private static final long serialVersionUID = 7634486181851372916L;

	/**
	 * The transient multiplayer fields reset to 0, false or null after a restore.
	 * manualControlSmartId is kept.
	 */
	protected transient int mpFaze;
	
	protected transient boolean mpServer;

	protected transient boolean mpClient;

	protected transient int mpPlayerSize;

	protected transient Status mpRemoteStatus;

	protected transient RateService mpRemoteRS;

	protected int manualControlSmartId;

	/**
	 * Устанавливаем список карт на столе другого пользователя. Необходимо для
	 * недопущения расхождения положения карт на столе двух и более игроков.
	 * 
	 * @param status
	 */
	public void setRemoteStatus(Status status)
	{
		mpRemoteStatus = status;
	}

	/**
	 * Считываем список карт на столе другого пользователя.
	 * 
	 * @return карта на столе другого пользователя
	 */
	public Status getRemoteStatus()
	{
		return mpRemoteStatus;
	}

	public void setMpRemoteRS(RateService mpRemoteRS)
	{
		this.mpRemoteRS = mpRemoteRS;
	}

	/**
	 * @return если true, то игра играется по мультиплейеру, иначе false
	 */
	public boolean isMPGame()
	{
		// True for either role, server or client.
		return mpClient || mpServer;
	}

	/**
	 * @return если true, то текущий игрок является клиентом, иначе false
	 */
	public boolean isMpClient()
	{
		return mpClient;
	}

	/**
	 * @return идентификатор организатора, которым управляет игрок
	 */
	@Override
	public int getManualControlSmartId()
	{
		return manualControlSmartId;
	}
	
	public void setMpFaze(int faze)
	{
		mpFaze = faze;
	}

}
