package ru.belnotra.cardsdk.game;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * At the start of a game on a server: each client learns its seat and sends its profile,
	 * then all of them get the profiles. A game with no clients, or whose clients run another
	 * version, is a local one.
	 */
	protected void prepareRemoteClients()
	{
		GameListener listener = getGameListener();
		for (Smart smart : getSmartsMap().values())
		{
			smart.setRemoteControl(false);
		}
		mpServer = listener.isMPServer() && listener.prepareRemoteClient();
		if (mpServer)
		{
			listener.prepareRemoteProfiles();
		}
	}

	/**
	 * On a client the server plays the game: the local one stops, and the client shows what the
	 * server sends; the screen is locked until the server asks the user. The user plays smartId.
	 * The subclass builds its seats and starts the game thread again.
	 */
	@Override
	public void prepareMPClient(int sessionId, int smartId, int playerSize)
	{
		stopGameThread();
		getGameListener().lockGameScreen(true);
		mpClient = true;
		mpServer = false;
		mpPlayerSize = playerSize;
		manualControlSmartId = smartId;
	}

	/**
	 * Cancels the game thread, waits up to 5 s for it to end (and save) unless called on it, and
	 * drops the fazes it left queued.
	 */
	protected void stopGameThread()
	{
		GameThread thread = getGameThread();
		cancelGameThread();
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(5000);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		getStackFaze().clear();
	}

	/**
	 * A client's own card goes where the user put it, and the screen locks until the server asks
	 * again. The server plays the move and shows it to the others; it does not send the client
	 * its own cards back.
	 */
	protected void showClientMove(int idSrc, int idTarget, List<Card> cards)
	{
		getGameListener().lockGameScreen(true);
		getSmartsMap().get(idSrc).removeCards(cards);
		getSmartsMap().get(idTarget).addCards(cards);
		AnimateAction action = new AnimateAction(this);
		action.setAnimate(getGameConfig().getAnimationMove());
		getGameListener().relocateCards(idSrc, idTarget, new ArrayList<Card>(cards), -1, action);
	}

}
