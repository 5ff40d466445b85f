/*
 * Adds Java serialization of objects to the preferences holder, using streams that subclasses open
 * for each text key, and declares the abstract game settings. saveSerializableKey and
 * loadSerializableKey log every failure and swallow it, so callers never get an exception and a
 * failed load yields null.
 */
package ru.belnotra.cardsdk.client.configuration;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class GameConfig extends GamePreferences {
    public final static String TAG = "GameConfig";

	public static final int DIFFICULTY_LEVEL_MIN = 1; 
	public static final int DIFFICULTY_LEVEL_MID = 2; 
	public static final int DIFFICULTY_LEVEL_MAX = 3;
		
	public GameConfig(String preferencesName, int preferencesMode) {
		super(preferencesName, preferencesMode);
	}
	
	/**
	 * Subclasses map a text key to a stream; the same key must reach the same storage for a load
	 * to see what a save wrote.
	 */
	protected abstract OutputStream openFileOutput(String textKey) throws FileNotFoundException;
	protected abstract InputStream openFileInput(String textKey) throws FileNotFoundException;
	
	/**
	 * Writes one object through the stream opened for the key; an open error or an object that
	 * cannot be serialized is logged with the key and dropped.
	 */
	public void saveSerializableKey(String textKey, Serializable object) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(openFileOutput(textKey)); 
			oos.writeObject(object);
		} catch (Throwable e) {
			Log.e(TAG, "saveSerializableKey "+textKey, e);
		} finally {
			if (oos != null) {
				try {
					// Closing the object stream also closes the stream it wraps; a close failure
					// is only printed.
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads back the single object written for the key. A missing file, a bad header or an unknown
	 * class ends in the log and a null return, so callers must check for null.
	 */
	public Object loadSerializableKey(String textKey) {
		Object object = null;

		InputStream is = null;
		ObjectInputStream ois = null;
		try {
			is = openFileInput(textKey);
			ois = new ObjectInputStream(is);
			object = ois.readObject();
		} catch (Throwable e) {
			Log.e(TAG, "loadSerializableKey "+textKey, e);
		} finally {
			// A stream whose header could not be read leaves ois null, so the file stream is
			// closed by itself.
			try {
				if (ois != null) ois.close(); else if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		return object;
	}
		
	public abstract int getPlayersSize();
	
	public abstract int getDesignDeck();
	public abstract void setDesignDeck(int deck);
	
	public abstract int getBgGame();
	public abstract void setBgGame(int bgGame);
	
	public abstract int getAnimationDealing();
	public abstract void setAnimationDealing(int speed);
	
	public abstract int getDifficultyLevel();
	
	public abstract int getAnimationMove();
	
	public abstract boolean showDialogueRoundCompleted();
	
	public abstract float getGameRating();
	
	public abstract void setGameRating(float rating);
	
	public abstract void saveGame(Serializable gameData);
	
	public abstract Object loadGame();
	
	public abstract void saveStatistic(Serializable statisticData);
	
	public abstract Object loadStatistic();
	
	public abstract void saveMoveLog(Serializable moveLogData);
	
	public abstract Object loadMoveLog();
	
	public abstract Object loadProfile(int playerId);
	
	public abstract void saveProfile(int playerId, Serializable profileData);

	public abstract int getOrderSortedCards();
	
	public abstract int getConnectionTechnology();
	public abstract void setConnectionTechnology(int connection);
	
	public abstract int getOrientation();

}
