/*
 * Base for per-game Android settings. Scalar options are kept in a SharedPreferences file named by
 * the preferences name and mode given to the constructor, and serialized objects go to private app
 * files. Each getter reads with a resource default, and each setter writes through one reused
 * editor and commits immediately. Most object keys start with the preferences name, so configs
 * with different names keep separate entries. Profiles loaded from storage are cached in memory
 * per game id until the next save for that id.
 */
package ru.belnotra.thousandplus.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;

public abstract class AndroidGameConfig extends GameConfig {
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Resources res;
	
	/**
	 * In-memory cache of loaded profiles by game id; saveProfile removes an entry so that the next
	 * loadProfile reads the new data back.
	 */
	private HashMap<Integer, Object> profilesCash = new HashMap<Integer, Object>(6);
	
	
	public AndroidGameConfig(Context context, String preferencesName, int mode) {
		super(preferencesName, mode);
		this.context = context;
		
		// Opens the same preference name and mode that were passed to the superclass.
		preferences = context.getSharedPreferences(preferencesName, mode);
		editor = preferences.edit();
		
		res = context.getResources();
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return preferences;
	}
	
	@Override
	public int getConnectionTechnology() {
		return 0;
	}
	
	@Override
	public void setConnectionTechnology(int value) {
	}
	
	@Override
	public int getOrientation() {
		String value = preferences.getString(res.getString(R.string.config_key_orientation), res.getString(R.string.def_value_orientation));
		// A stored string that matches none of the three options falls back to sensor orientation.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
		if (value.equals(res.getString(R.string.settings_orientation_sensor))) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if (value.equals(res.getString(R.string.settings_orientation_portrait))) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (value.equals(res.getString(R.string.settings_orientation_landscape))) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		
		return orientation;
	}
	
	@Override
	public int getPlayersSize() {
		return 0;
	}
	
	@Override
	public int getBgGame() {
		return preferences.getInt(res.getString(R.string.config_key_bg_game), 0);
	}
	
	@Override
	public void setBgGame(int bg) {
		editor.putInt(res.getString(R.string.config_key_bg_game), bg);
		editor.commit();
	}

	@Override
	public int getAnimationDealing() {
		String sAnim = preferences.getString(res.getString(R.string.config_key_anim_dealing), res.getString(R.string.def_value_nine_anim_dealing));
		// The value is kept as a string, so a stored value that is not a number makes parseInt
		// throw NumberFormatException. The default comes from the nine game's resource for every
		// subclass.
		return Integer.parseInt(sAnim);
	}
	
	@Override
	public void setAnimationDealing(int id) {
		editor.putString(res.getString(R.string.config_key_anim_dealing), String.valueOf(id));
		editor.commit();
	}
	
	@Override
	public int getAnimationMove() {
		String sAnim = preferences.getString(res.getString(R.string.config_key_anim_move), res.getString(R.string.def_value_nine_anim_move));
		return Integer.parseInt(sAnim);
	}
	
	@Override
	public int getDesignDeck() {
		return preferences.getInt(res.getString(R.string.config_key_design_deck), 0);
	}
	
	@Override
	public void setDesignDeck(int deck) {
		editor.putInt(res.getString(R.string.config_key_design_deck), deck);
		editor.commit();
	}

	@Override
	public float getGameRating() {
		return preferences.getFloat(res.getString(R.string.config_key_game_rating), 0F);
	}
	
	@Override
	public void setGameRating(float rating) {
		editor.putFloat(res.getString(R.string.config_key_game_rating), rating);
		editor.commit();
	}
	
	@Override
	public void saveProfile(int gameId, Serializable profile) {
		profilesCash.remove(gameId);
		
		StringBuffer key = new StringBuffer(getPreferencesName());
		// The key is the preferences name, then the profile key string, then "_" and the id; for
		// game id 3 it ends in "_3".
		key.append(res.getString(R.string.config_key_profile)).append("_").append(gameId);
		saveSerializableKey(key.toString(), profile);
	}
	
	@Override
	public Object loadProfile(int gameId) {
		Object obj = profilesCash.get(gameId);
		if (obj == null) {
			StringBuffer key = new StringBuffer(getPreferencesName());
			key.append(res.getString(R.string.config_key_profile)).append("_").append(gameId);
			obj = loadSerializableKey(key.toString());
			
			// Only non-null results are cached, so a missing profile is looked up again on every
			// call.
			if (obj != null) {
				profilesCash.put(gameId, obj);
			}
		}
		
		return obj;
	}
	
	public Object loadRating() {
		// Unlike the other object keys, the rating key has no preferences-name prefix, so it is
		// the same for every game config.
		StringBuffer key = new StringBuffer();
		key.append(res.getString(R.string.config_key_rating));
		
		return loadSerializableKey(key.toString());
	}
	
	public void saveRating(Serializable rating) {
		StringBuffer key = new StringBuffer();
		key.append(res.getString(R.string.config_key_rating));
		
		saveSerializableKey(key.toString(), rating);
	}
	
	@Override
	public void saveGame(Serializable game) {
		StringBuffer key = new StringBuffer(getPreferencesName());
		// The saved-game key is the preferences name followed by the config_key_bg_game string.
		key.append(res.getString(R.string.config_key_bg_game));
		saveSerializableKey(key.toString(), game);
	}
	
	@Override
	public Object loadGame() {
		StringBuffer key = new StringBuffer(getPreferencesName());
		key.append(res.getString(R.string.config_key_bg_game));
		
		return loadSerializableKey(key.toString());
	}
	
	@Override
	public void saveStatistic(Serializable statistic) {
		StringBuffer key = new StringBuffer(getPreferencesName());
		key.append(res.getString(R.string.config_key_statistic));
		saveSerializableKey(key.toString(), statistic);
	}
	
	@Override
	public Object loadStatistic() {
		StringBuffer key = new StringBuffer(getPreferencesName());
		key.append(res.getString(R.string.config_key_statistic));
		return loadSerializableKey(key.toString());
	}
	
	@Override
	public void saveMoveLog(Serializable moveLog) {
		StringBuffer key = new StringBuffer(getPreferencesName());
		key.append(res.getString(R.string.config_key_move_log));
		saveSerializableKey(key.toString(), moveLog);
	}
	
	@Override
	public Object loadMoveLog() {
		StringBuffer key = new StringBuffer(getPreferencesName());
		key.append(res.getString(R.string.config_key_move_log));
		return loadSerializableKey(key.toString());
	}

	public String getPlayerName() {
		return preferences.getString(res.getString(R.string.config_key_player_name), res.getString(R.string.def_value_player_name));
	}

	@Override
	public int getDifficultyLevel() {
		return 0;
	}
	
	@Override
	public boolean showDialogueRoundCompleted() {
		return preferences.getBoolean(res.getString(R.string.config_key_dialog_round_finish), res.getBoolean(R.bool.def_value_dialog_round_finish));
	}
	
	@Override
	public int getOrderSortedCards() {
		return 0;
	}

	@Override
	protected OutputStream openFileOutput(String key) throws FileNotFoundException {
		// The file name is the preferences name, then "_", then the key; MODE_PRIVATE replaces any
		// existing file of that name.
		StringBuffer fileKey = new StringBuffer(getPreferencesName()).append("_").append(key);
		return context.openFileOutput(fileKey.toString(), Context.MODE_PRIVATE);
	}

	@Override
	protected InputStream openFileInput(String key) throws FileNotFoundException {
		StringBuffer fileKey = new StringBuffer(getPreferencesName()).append("_").append(key);
		// Throws FileNotFoundException when no file exists for the key.
		return context.openFileInput(fileKey.toString());
	}
}
