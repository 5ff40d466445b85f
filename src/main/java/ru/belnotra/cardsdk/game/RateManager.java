package ru.belnotra.cardsdk.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Менеджер рейтинга
 * 
 * @see RateService.Rate
 * 
 */
public class RateManager implements Serializable
{

	private static final long serialVersionUID = -2684322203498254256L;

	private static final String TAG = "RateManager";

	protected transient Context context;

	protected transient int gameId;

	private int size;

	private int firstSmartId;

	/**
	 * Not transient, so restored ratings are kept and init does not rebuild them.
	 */
	private HashMap<Integer, Rate> rateMap;

	/**
	 * Простенькие рейтинг для контроля рейтинга партии. Если нужна более
	 * сложная система рейтинга, то необходимо создать наследуемый класс и
	 * переопределить метод createRate.
	 * 
	 */
	public static class Rate implements Serializable
	{

		private static final long serialVersionUID = 5808776749589345096L;

		public int totalScore = 0;

		public int score = 0;

		public int id;

		public Rate(int idSmart)
		{
			id = idSmart;
		}

		public Rate(int idSmart, int totalScore, int score)
		{
			id = idSmart;
			this.totalScore = totalScore;
			this.score = score;
		}

	}

	/**
	 * Сравнитель 2-х рейтингов по общему счету
	 * 
	 */
	public static class RateComparator implements Comparator<Rate>,
			Serializable
	{
		private static final long serialVersionUID = 3046863444086141004L;

		/**
		 * Рейтинги с одинаковым id равны, иначе больший общий счет идет
		 * первым
		 */
		@Override
		public int compare(Rate o1, Rate o2)
		{
			// Returns 0 only for the same id, so different players with equal totals both stay in
			// a TreeSet.
			return o1.id == o2.id ? 0 : o1.totalScore < o2.totalScore ? 1 : -1;
		}
	}

	protected Comparator<Rate> createRateComparator()
	{
		return new RateComparator();
	}

	protected Rate createRate(int id)
	{
		return new Rate(id, 0, 0);
	}

	/**
	 * Конструктор
	 * 
	 * @param context
	 *            - контекст приложения
	 * @param gameId
	 *            - идентификатор игры
	 */
	public RateManager(Context context, int gameId)
	{
		this.context = context;
		this.gameId = gameId;
	}

	/**
	 * Инициализация менеджера рейтинга
	 * 
	 * @param firstSmartId
	 *            - идентификатор 1-го игрока
	 * @param smartSize
	 *            - количество игроков
	 */
	public void init(int firstSmartId, int smartSize)
	{
		size = smartSize;
		this.firstSmartId = firstSmartId;
		// size and firstSmartId are updated on every call, but the map is filled only the first
		// time. Call reset to rebuild it for new values.
		if (rateMap == null)
		{
			rateMap = new HashMap<Integer, Rate>(smartSize);
			reset();
		}
	}

	/**
	 * Загружаем в кэш нитинг
	 */
	public void load()
	{

	}

	/**
	 * Фиксируем информацию о рейтинге на устройстве или на сервере
	 */
	public void save()
	{

	}

	/**
	 * Создает локалную базу о результатах игры
	 * 
	 * @param rs
	 *            - рейтинг сервис
	 */
	public void copyIntoBase(RateService rs)
	{
		RatesDbAdapter rateAdapter = new RatesDbAdapter(context);
		rateAdapter.open();
		Cursor c = rateAdapter.fetchAllRates(gameId);
		// Seeds the table only when this game has no rows yet, so existing rows are never
		// overwritten. Player ids are stored as text, and games and wins as 0.
		if (c.getCount() > 0)
		{
			c.close();
			rateAdapter.close();
		} else
		{
			c.close();
			for (RateService.Rate r : rs.getRatesAll())
			{
				rateAdapter.createRate(gameId, String.valueOf(r.id),
						r.totalScore, 0, 0);
			}
			rateAdapter.close();
		}
	}

	/**
	 * @return количество игроков в игре
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * @return идентификатор 1-го игрока
	 */
	public int getFirstSmartId()
	{
		return firstSmartId;
	}

	/**
	 * Сбрасываем текущий рейтинг
	 */
	public void reset()
	{
		// Needs init first, which creates rateMap.
		rateMap.clear();
		// Creates consecutive ids starting at firstSmartId, e.g. first 1 and size 3 give 1, 2 and
		// 3. Size 0 leaves the map empty.
		int i = 0, id = firstSmartId;
		while (i < size)
		{
			rateMap.put(id, createRate(id));
			i++;
			id++;
		}
	}

	/**
	 * @param rate
	 *            - устанавливаем в кэше рейтинг
	 */
	public void putRate(Rate rate)
	{
		rateMap.put(rate.id, rate);
	}

	/**
	 * @param id
	 *            - идентификатор игрока
	 * @param dummyRate
	 *            - дефолтовое значение рейтинга, если его небыло в кэше
	 * @return рейтинг игрока, если его не было в кэше, то рейтинг игрока по
	 *         умолчанию
	 */
	public Rate getRate(int id, Rate dummyRate)
	{
		Rate rate = rateMap.get(id);
		if (rate == null)
		{
			// The default object itself is returned. It is not stored in the map.
			rate = dummyRate;
		}
		return rate;
	}

	/**
	 * @return отсортированный сет с рейтингом всех игроков
	 */
	public SortedSet<Rate> getRatesAll()
	{
		SortedSet<Rate> rateSet = new TreeSet<Rate>(createRateComparator());
		rateSet.addAll(rateMap.values());
		return rateSet;
	}

	/**
	 * @param idList
	 *            - список идентификаторов игроков
	 * @return отсортированный сет с рейтингом указанных игроков
	 */
	public SortedSet<Rate> getRates(Collection<Integer> idList)
	{
		SortedSet<Rate> rateSet = new TreeSet<Rate>(createRateComparator());
		for (int id : idList)
		{
			// Every id must be in the map. A missing id adds null, which the comparator
			// dereferences.
			rateSet.add(rateMap.get(id));
		}
		return rateSet;
	}

	/**
	 * Простая БД для хранения результатов игры
	 * 
	 */
	public static final class Rates implements BaseColumns
	{

		private Rates()
		{
		}

		public static final String GAME_ID = "game_id";

		public static final String PLAYER_ID = "player_id";

		public static final String TOTAL_SCORE = "total_score";

		public static final String TOTAL_GAME = "total_game";

		public static final String WINNING = "winning";

		public static final String DEFAULT_SORT_ORDER = "modified DESC";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.belnotra.thousandplus.rate";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.belnotra.thousandplus.rate";
	}

	public static class RatesDBHelper extends SQLiteOpenHelper
	{

		public static final String TABLE_NAME = "rates";

		private static final String DATABASE_NAME = "thousand_plus.db";

		private static final int DATABASE_VERSION = 1;

		public RatesDBHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE "
					+ TABLE_NAME
					+ " ("
					+ Rates._ID
					+ " INTEGER PRIMARY KEY,"
					+ Rates.GAME_ID
					+ " INTEGER,"
					+ Rates.PLAYER_ID
					+ " TEXT not null,"
					+ Rates.TOTAL_SCORE
					+ " INTEGER,"
					+ Rates.TOTAL_GAME
					+ " INTEGER," + Rates.WINNING + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any version change drops the table, so raising DATABASE_VERSION erases all stored
			// rates.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}

	/**
	 * Inner class, so it can only be created through a RateManager instance. Call open before any
	 * query and close afterwards.
	 */
	public class RatesDbAdapter
	{

		private RatesDBHelper dbHelper;

		private SQLiteDatabase database;

		private Context context;

		public RatesDbAdapter(Context context)
		{
			this.context = context;
		}

		public RatesDbAdapter open() throws SQLException
		{
			dbHelper = new RatesDBHelper(context);
			database = dbHelper.getWritableDatabase();
			return this;
		}

		public void close()
		{
			dbHelper.close();
		}

		/**
		 * Create a new rates record If the note is successfully created return
		 * the new rowId for that note, otherwise return a -1 to indicate
		 * failure.
		 */
		public long createRate(int gameId, String playerId, int totalScore,
				int totalGame, int winnung)
		{
			ContentValues initialValues = createContentValues(gameId, playerId,
					totalScore, totalGame, winnung);
			return database.insert(RatesDBHelper.TABLE_NAME, null,
					initialValues);
		}

		/**
		 * Update the rate of the given player in the given game
		 */
		public boolean updateRate(int gameId, String playerId, int totalScore,
				int totalGame, int winnung)
		{
			ContentValues updateValues = createContentValues(gameId, playerId,
					totalScore, totalGame, winnung);
			// A null player id returns false before the database is touched.
			if (playerId == null)
			{
				return false;
			}
			// Matches rows by both player and game. Returns true if at least one row changed.
			return database.update(RatesDBHelper.TABLE_NAME, updateValues,
					Rates.PLAYER_ID + "=? AND " + Rates.GAME_ID + "=?",
					new String[] { playerId, String.valueOf(gameId) }) > 0;
		}

		/**
		 * Delete the rate of the given player in the given game
		 */
		public boolean deleteRate(int gameId, String playerId)
		{
			if (playerId == null)
			{
				return false;
			}
			return database.delete(RatesDBHelper.TABLE_NAME,
					Rates.PLAYER_ID + "=? AND " + Rates.GAME_ID + "=?",
					new String[] { playerId, String.valueOf(gameId) }) > 0;
		}

		/**
		 * Return a Cursor over the list of all rates in the database
		 */
		public Cursor fetchAllRates()
		{
			return database.query(RatesDBHelper.TABLE_NAME,
					new String[] {
							Rates._ID,
							Rates.GAME_ID,
							Rates.PLAYER_ID,
							Rates.TOTAL_SCORE,
							Rates.TOTAL_GAME,
							Rates.WINNING }, null, null, null, null, null);
		}
		
		/**
		 * Return a Cursor over the list of all rates of the given game
		 */
		public Cursor fetchAllRates(int gameId)
		{		
			return database.query(RatesDBHelper.TABLE_NAME,
					new String[] {
							Rates._ID,
							Rates.GAME_ID,
							Rates.PLAYER_ID,
							Rates.TOTAL_SCORE,
							Rates.TOTAL_GAME,
							Rates.WINNING }, Rates.GAME_ID + "=?", new String[]{String.valueOf(gameId)},
							null, null, null);
		}

		/**
		 * Return a Cursor positioned at the rate that matches the given rowId
		 * 
		 * @throws SQLException
		 *             if rate could not be found/retrieved
		 */
		public Cursor fetchRate(long rowId) throws SQLException
		{
			Cursor mCursor = database.query(true, RatesDBHelper.TABLE_NAME,
					new String[] {
							Rates._ID,
							Rates.GAME_ID,
							Rates.PLAYER_ID,
							Rates.TOTAL_SCORE,
							Rates.TOTAL_GAME,
							Rates.WINNING }, Rates._ID + "=" + rowId, null,
					null, null, null, null);
			// The cursor may hold no row. moveToFirst then returns false, and that result is
			// ignored.
			if (mCursor != null)
			{
				mCursor.moveToFirst();
			}
			return mCursor;
		}

		/**
		 * Create an content values
		 */
		private ContentValues createContentValues(int gameId, String playerId,
				int totalScore, int totalGame, int winnung)
		{
			ContentValues values = new ContentValues();
			values.put(Rates.GAME_ID, gameId);
			values.put(Rates.PLAYER_ID, playerId);
			values.put(Rates.TOTAL_SCORE, totalScore);
			values.put(Rates.TOTAL_GAME, totalGame);
			values.put(Rates.WINNING, winnung);
			return values;
		}
	}

}
