package ru.belnotra.cardsdk.game;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;

/**
 * Главный менеджер игры. Управляет настройками, запуском/
 * остановкой игры, инкрементом хода и тд.
 */
public abstract class GameManager implements Serializable
{

	private static final String TAG = "GameManager";

	private static final long serialVersionUID = 6151312490360025457L;

	public static final int FIRST_SMART_ID = 1;

	public static final int SMART_NAME_PLAYER = 1;

	public static final int SMART_NAME_HOME = 2;

	/**
	 * Transient fields are not serialized. After a restore, init recreates the lock fazes and
	 * clears start and pause, and gameThread stays null until startGameThread.
	 */
	private transient GameThread gameThread; // игровая нитка процесса игры

	private transient Controller controller; // контроллер управления

	/**
	 * Despite the name, this works as a FIFO queue: pushFaze appends at the end and GameThread
	 * always takes index 0. It is serialized with the manager, so every queued faze must be
	 * Serializable.
	 */
	protected Stack<Runnable> stackFaze; // стек заданий на выполнение в рамках игры

	private Cards pOfC; // колода карт

	private transient FLockGameScreen fLockGameScreen;

	private transient FLockGameScreen fUnlockGameScreen;

	/**
	 * Not transient, so the last requested lock state survives a restore and resumeLockScreen can
	 * apply it again.
	 */
	private boolean lockScreen; // если истина, то игровой экран заблокирован

	private int typeStartGame; // тип запуска игры: новая, перезапуск с теми же параметрами

	private transient boolean start; // выполнение состояния onStart

	private transient boolean pause; // выполнение состояния onPause

	public static final int START_TYPE_NEW = 0;

	public static final int START_TYPE_RESTART = 2;

	/**
	 * Инициализация менеджера игры
	 * 
	 * @param controller
	 * @param isSaveState
	 *            - флаг, что инициализация из ранее сохраненного состояния
	 *            GameManager
	 */
	public void init(Controller controller, boolean isSaveState)
	{
		Log.v(TAG, "init");
		this.controller = controller;
		// A restored queue is kept, so fazes saved with the state still run.
		if (stackFaze == null)
		{
			stackFaze = new Stack<Runnable>();
		}
		fLockGameScreen = new FLockGameScreen(this, true);
		fUnlockGameScreen = new FLockGameScreen(this, false);
		start = false;
		pause = false;
	}

	/**
	 * Отмена работы игровой нити
	 */
	public void cancelGameThread()
	{
		Log.v(TAG, "cancelGameThread");
		if (gameThread != null)
		{
			gameThread.cancelGameThread();
		}
	}

	/**
	 * @return контроллер управления игрой
	 */
	public Controller getController()
	{
		return controller;
	}

	/**
	 * @return стек с заданиями игры
	 */
	public Stack<Runnable> getStackFaze()
	{
		return stackFaze;
	}

	/**
	 * @return игровая нить
	 */
	public GameThread getGameThread()
	{
		return gameThread;
	}

	/**
	 * @param pOfC
	 */
	public void setPackOfCards(Cards pOfC)
	{
		this.pOfC = pOfC;
	}

	/**
	 * @return колода карт
	 */
	public Cards getPackOfCards()
	{
		return pOfC;
	}

	/**
	 * Старт игровой нити
	 */
	public void startGameThread()
	{
		Log.v(TAG, "startGameThread");

		// A cancelled thread may still be parked in wait(). Waking it lets it see cancel and exit.
		// The join waits at most 5 s, and the reference is dropped either way.
		if (gameThread != null && gameThread.cancel)
		{
			notifyGameThread();
			try
			{
				gameThread.join(5000);
				Log.v(TAG, "gameThread join ok");
			} catch (Exception e)
			{
				Log.e(TAG, "startGameThread error", e);
			}
			gameThread = null;
		}
		// A thread is created only after onStart. init and onCreate clear start, so calling this
		// earlier does nothing.
		if ((gameThread == null || gameThread.cancel) && start)
		{
			Log.v(TAG, "gameThread create new thread");
			gameThread = new GameThread(this);
			gameThread.setPriority(Thread.NORM_PRIORITY);
			gameThread.setName("Game thread");
			gameThread.start();
			// Wakes the new thread in case it already found the queue empty and started waiting.
			notifyGameThread();
		}
	}

	/**
	 * Стартуем игру.
	 * 
	 * @param typeStart
	 *            - тип начала игры: START_TYPE_NEW, START_TYPE_RESTART
	 */
	public void startGame(int typeStart)
	{
		typeStartGame = typeStart;
	}

	/**
	 * @return тип запуска игры: новая, перезапуск с теми же параметрами
	 */
	public int getTypeGame()
	{
		return typeStartGame;
	}

	public abstract GameConfig getGameConfig();

	public abstract TreeMap<Integer, Smart> getSmartsMap();

	public abstract GameListener getGameListener();

	public abstract void setGameListener(GameListener listener);

	public abstract List<Card> getLastsCardOfSmart();

	public abstract List<Card> getCardsAvailableForMove(Card checkCard, Card reversCard);

	public abstract void move(int idSrc, int idTarget, List<Card> lCard, boolean isReverse);

	public abstract MoveLog getMoveLog();

	/**
	 * Состояния onStart-onStop
	 */
	public void onStart()
	{
		start = true;
		pause = false;
	}

	/**
	 * Состояния onCreate-onDestroy
	 */
	public void onCreate()
	{
		start = false;
	}

	/**
	 * Состояния onResume-onPause
	 */
	public void onResume()
	{
		pause = false;
	}

	/**
	 * Состояние onResume-onPause
	 */
	public void onPause()
	{
		pause = true;
	}

	/**
	 * Пришло состояние фокуса окна
	 * 
	 * @param resume
	 */
	public void onWindowFocusChanged(boolean resume)
	{

	}

	/**
	 * @return если true, то игра находится в состояние onPause
	 */
	public boolean isPause()
	{
		return pause;
	}

	/**
	 * Добавляет текущей задание на вершину игры стека заданий
	 * 
	 * @param faze
	 */
	public void pushFaze(Runnable faze)
	{
		if (faze != null)
		{
			stackFaze.push(faze);
		}
	}

	/**
	 * Добавляет текущей задание в начало игры стека заданий
	 * 
	 * @param faze
	 */
	public void insertToTopFaze(Runnable faze)
	{
		// Index 0 is the next item GameThread takes, so this faze runs before everything already
		// queued. Unlike pushFaze, null is not filtered out.
		stackFaze.insertElementAt(faze, 0);
	}

	/**
	 * Добавляем в стек задание на разблокировку экрана
	 */
	public void pushFazeUnlockGameScreen()
	{
		Log.d(TAG, "pushFazeUnlockGameScreen");
		// The flag changes now, but the unlock faze runs only when the game thread reaches it.
		lockScreen = false;
		pushFaze(fUnlockGameScreen);
	}

	/**
	 * Запускаем задание на разблокировку экрана
	 */
	public void runUnlockGameScreen()
	{
		Log.d(TAG, "runUnlockGameScreen");
		lockScreen = false;
		fUnlockGameScreen.run();
	}

	/**
	 * Запускаем задание на блокировку экрана
	 */
	public void runLockGameScreen()
	{
		Log.d(TAG, "runLockGameScreen");
		lockScreen = true;
		fLockGameScreen.run();
	}

	/**
	 * Восстановить праворку блокировки экрана - вызывается при выходе из
	 * состояние pause игры
	 */
	public void resumeLockScreen()
	{
		Log.d(TAG, "resumeLockScreen");
		if (lockScreen)
		{
			fLockGameScreen.run();
		} else
		{
			fUnlockGameScreen.run();
		}
	}

	/**
	 * Пробуждает нить фаз
	 */
	public void notifyGameThread()
	{
		// Before startGameThread there is no thread to wake. Pushed fazes simply wait in the
		// queue.
		if (gameThread != null)
		{
			synchronized (gameThread.lockGameThread)
			{
				gameThread.lockGameThread.notifyAll();
			}
		}
	}

	public boolean checkLead(Card currentCard)
	{
		return false;
	}

	public Smart getSmartMove()
	{
		return null;
	}

	/**
	 * Вызывается по завершении игровой нити
	 */
	protected void onFinallyGameThread()
	{

	}

	/**
	 * @return драйвер рейтинговой системы
	 */
	@Deprecated
	public RateService getRateService()
	{
		return null;
	}

	/**
	 * @return менеджер рейтинга
	 */
	public RateManager getRateManager()
	{
		return null;
	}

	/**
	 * Добавляет в очередь задание на обновление рубашки карт
	 */
	public void doRefreshDesignDeckOnGameThread()
	{
		// Runs on the game thread, after the fazes already queued.
		pushFaze(new FRefreshDesignDeck());
		notifyGameThread();
	}

	/**
	 * Подготавливает и запускает клиента мультиплейера
	 */
	public void prepareMPClient(int sessionId, int smartId, int playerSize)
	{

	}

	/**
	 * @return количество игроков в игре
	 */
	public int getPlayersSize()
	{
		return 0;
	}

	/**
	 * @return идентификатор организатора, которым управляет игрок
	 */
	public int getManualControlSmartId()
	{
		return 0;
	}

	/**
	 * Обновление нижней панели индикации игроков
	 */
	public void doRefreshPlayersBar()
	{

	}

	/**
	 * Раздача игровых карт
	 */
	public void doDealing()
	{

	}

	/**
	 * Выполняет undo/redo текущего хода на игровом столе
	 * 
	 * @param isRedo
	 */
	public void onUndoRedo(boolean isRedo)
	{

	}

	/**
	 * Задание на обновление рубашки карт у всех организаторов
	 */
	private final class FRefreshDesignDeck implements Runnable, Serializable
	{

		private static final long serialVersionUID = 4476452266099095220L;

		@Override
		public void run()
		{
			Log.v(TAG, "FRefreshDesignDeck Run");
			// Any failure is logged and swallowed, so the game thread keeps running. As an inner
			// class this faze carries its GameManager when serialized.
			try
			{
				// Copies the current players into a separate list before handing them to the
				// listener.
				ArrayList<Smart> smarts = new ArrayList<Smart>();
				smarts.addAll(getSmartsMap().values());
				getPackOfCards().refreshImagesId(getGameConfig().getDesignDeck(), 0);
				getGameListener().refreshCardContainer(smarts);
			} catch (Throwable e)
			{
				Log.e(TAG, "FRefreshDesignDeck error");
			}
		}
	}

	/**
	 * Runs queued fazes one at a time until cancel is set, then calls onFinallyGameThread.
	 */
	public static final class GameThread extends Thread
	{

		boolean cancel = false;

		Object lockGameThread = new Object();

		private GameManager gameManager;

		public GameThread(GameManager gamemanager)
		{
			this.gameManager = gamemanager;
		}

		@Override
		public void run()
		{
			Log.d(TAG, "run thread game");

			Stack<Runnable> stackFaze = gameManager.getStackFaze();

			try
			{

				while (!cancel)
				{
					// When the queue is empty, the thread sleeps 50 ms and then waits for
					// notifyGameThread or cancelGameThread. Queue and cancel are checked again under
					// the lock, so a faze or cancel that came meanwhile is not left waiting.
					if (stackFaze.isEmpty())
					{
						synchronized (lockGameThread)
						{
							Thread.sleep(50);
							if (stackFaze.isEmpty() && !cancel)
								lockGameThread.wait();
						}
					} else
					{
						Runnable faze = stackFaze.firstElement();
						// The faze is removed before it runs, so a faze that queues more fazes or
						// throws is not run again.
						stackFaze.remove(0);
						Log.v(TAG, "faze run "
								+ faze.getClass().getSimpleName());
						faze.run();
					}
				}
				Log.v(TAG, "faze cancel");
				// Reached only on a normal cancel. An InterruptedException or an exception thrown
				// by a faze skips this call.
				gameManager.onFinallyGameThread();
			} catch (InterruptedException ie)
			{
				Log.e(TAG, "gameThread InterruptedException ", ie);
			} finally
			{
				// Always marks the thread cancelled on exit. startGameThread then replaces it, and
				// getAnimate returns 0.
				cancel = true;
			}
		}

		public void cancelGameThread()
		{
			Log.v(TAG, "cancelGameThread");
			try
			{
				// Set before notifying, so the woken loop sees it and exits.
				cancel = true;
				synchronized (lockGameThread)
				{
					lockGameThread.notifyAll();
				}
			} catch (Throwable e)
			{
				Log.e(TAG, "cancelGameThread erroe", e);
			}
		}

	}

	/**
	 * Необходим для сихронизации процесса анимации и игрового процесса.
	 * Позволяет задержать выполнение нити игры до окончание завершения анимации
	 * 
	 */
	public static final class AnimateAction implements Runnable, Serializable
	{

		private static final long serialVersionUID = -3227379106740771653L;

		private int result = 0; // результат завершения процесса анимации

		private int animate = 0; // идентификатор процесса анимации

		private transient GameManager gameManager;

		private boolean pauseGame; // если истинно, то приостанавливается игра,
									// иначе наоборот

		private boolean endAnimate = false; // флаг окончания анимации

		private boolean skeep; // флаг, что анимация можен быть не показана

		private boolean banAnimate; // если true, то анимация не проигрывается

		public AnimateAction(GameManager gameManager)
		{
			this.gameManager = gameManager;
		}

		public void setGameManager(GameManager gameManager)
		{
			this.gameManager = gameManager;
		}

		public boolean isSkeep()
		{
			return skeep;
		}

		public void setSkeep(boolean skeep)
		{
			this.skeep = skeep;
		}

		public void setEndAnimate(boolean endAnimate)
		{
			this.endAnimate = endAnimate;
		}

		/**
		 * Приостановка игровой логического процесса.
		 */
		public void pause()
		{
			// Blocks the caller until resume, run or cancellation of the game thread. Returns at
			// once if the animation already ended, so a short animation that finishes first does
			// not hang the game.
			GameThread gameThread = gameManager.getGameThread();
			if (gameThread != null && !gameThread.cancel && !endAnimate)
			{
				pauseGame = true;
				if (!endAnimate)
				{
					// Any notifyAll on this lock wakes the wait, including notifyGameThread after
					// a pushed faze. pauseGame is therefore rechecked on every wake, and under the
					// lock before each wait, with endAnimate, so an end that came meanwhile is not
					// missed.
					while (pauseGame && !endAnimate && !gameThread.cancel)
					{
						try
						{
							synchronized (gameThread.lockGameThread)
							{
								if (pauseGame && !endAnimate && !gameThread.cancel)
									gameThread.lockGameThread.wait();
							}
						} catch (Throwable e)
						{
							Log.e(TAG, "pause error ", e);
						}
					}
				}
			}
		}

		/**
		 * Возобновление выполнение игрового лобического процесса. Используется
		 * только в паре с методом с pause().
		 */
		public void resume()
		{
			GameThread gameThread = gameManager.getGameThread();
			if (gameThread != null && !gameThread.cancel)
			{
				synchronized (gameThread.lockGameThread)
				{
					// Cleared under the lock, so the waiting loop sees the new value when it
					// wakes.
					pauseGame = false;
					try
					{
						gameThread.lockGameThread.notifyAll();
					} catch (Throwable e)
					{
						Log.e(TAG, "resume error ", e);
					}

				}
			}
		}

		/**
		 * @return идентификатор процесса анимации
		 */
		public int getAnimate()
		{

			GameThread gameThread = gameManager.getGameThread();
			// 0 means no animation. It is returned when animation is banned or no game thread is
			// running, so callers do not wait for an animation that would never resume them.
			boolean cancel = gameThread == null || gameThread.cancel;
			return !banAnimate && !cancel ? animate : 0;
		}

		/**
		 * Задает идентификатор используемого процесса анимации.
		 * 
		 * @param animate
		 */
		public void setAnimate(int animate)
		{
			this.animate = animate;
		}

		public int getResult()
		{
			return result;
		}

		public void setResult(int result)
		{
			this.result = result;
		}

		public void setBanAnimate(boolean banAnimate)
		{
			this.banAnimate = banAnimate;
		}

		public boolean isBanAnimate()
		{
			return banAnimate;
		}

		@Override
		public void run()
		{
			// Set before resume, so a pause that starts after the animation ended returns
			// immediately.
			endAnimate = true; // указваем, что окончилась анимация
			resume();
		}
	}

}
