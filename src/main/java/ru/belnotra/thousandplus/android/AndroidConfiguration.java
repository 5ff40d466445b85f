/*
 * Supplies app-wide settings on Android and builds per-game configs on demand. Settings live in
 * one private SharedPreferences file named after the package plus the game suffix. A single
 * instance is kept in a static field: getInstance creates it on the first call, and dispose clears
 * it so the next call rebuilds it with a new Context. Settings are read with defaults and written
 * through one shared editor, which commits each change at once. Game configs are taken from the
 * superclass store first, and are created and stored there only on a miss.
 */
package ru.belnotra.thousandplus.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.client.configuration.DurakConfig;
import ru.belnotra.thousandplus.client.configuration.FreeCellConfig;
import ru.belnotra.thousandplus.client.configuration.NineConfig;
import ru.belnotra.thousandplus.client.configuration.SolitaireConfig;
import ru.belnotra.thousandplus.client.configuration.SpiderConfig;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;

public class AndroidConfiguration extends Configuration {
	/**
	 * Suffixes appended to names to form preference file names; of these, only the game suffix is
	 * used in this class.
	 */
	public final static String PREFERENCES_SUFFIX_GAME = "_preferences_game", 
						PREFERENCES_SUFFIX_NINE = "_preferences_nine",
						PREFERENCES_SUFFIX_THOUSAND = "_preferences_thousand",
						PREFERENCES_SUFFIX_SOLITAIRE = "_preferences_solitaire",
						PREFERENCES_SUFFIX_DURAK = "_preferences_durak",
						PREFERENCES_SUFFIX_SPIDER = "_preferences_sdider",
						PREFERENCES_SUFFIX_THOUSAND_AGREEMENT = "_preferences_thousand_agreement",
						PREFERENCES_SUFFIX_FREECELL = "_preferences_freecell",
						
						NAME_PREFERENCES = "_configuration";
	public static final String USER_AGENT = "SyncClient";
	
	/**
	 * Shared instance; it stays set until dispose, so later getInstance calls return it whatever
	 * Context they pass.
	 */
	private static AndroidConfiguration instance = null;
	
	private Context context;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private Resources res;
	
	public static AndroidConfiguration getInstance(Context context, Customization customization) {
		if (instance == null) {
			instance = new AndroidConfiguration(context);
		}
		
		return instance;
	}
	
	public static void dispose() {
		instance = null;
	}
	
	private AndroidConfiguration(Context context) {
		this.context = context;
		settings = context.getSharedPreferences(context.getPackageName() + PREFERENCES_SUFFIX_GAME, Context.MODE_PRIVATE);
		// One editor is kept for the object's life and reused by every setter.
		editor = settings.edit();
		res = context.getResources();
	}

	@Override
	public GameConfig getGameConfig(int gameId) {
		GameConfig gameConfig = super.getGameConfig(gameId);
		
		// On a miss the config is built by game id; an id not listed leaves gameConfig null, and
		// that null is still passed to putGameConfig and returned.
		if (gameConfig == null) {
			switch (gameId) {
			case AndroidController.GAME_ID_NINE: gameConfig = new NineConfig(context); break;
			case AndroidController.GAME_ID_THOUSAND: gameConfig = new ThousandConfig(context); break;
			case AndroidController.GAME_ID_SOLITAIRE: gameConfig = new SolitaireConfig(context); break;
			case AndroidController.GAME_ID_DURAK: gameConfig = new DurakConfig(context); break;
			case AndroidController.GAME_ID_SPIDER: gameConfig = new SpiderConfig(context); break;
			case AndroidController.GAME_ID_FREECELL: gameConfig = new FreeCellConfig(context); break;
			}
			super.putGameConfig(gameId, gameConfig);
		}
		
		return gameConfig;
	}

	@Override
	public String getLogLevel() {
		return settings.getString(res.getString(R.string.config_key_log_level), res.getString(R.string.def_value_log_level));
	}
	
	@Override
	public void setLogLevel(String value) {
		editor.putString(res.getString(R.string.config_key_log_level), value);
		// commit writes synchronously, so the value is stored by the time setLogLevel returns.
		editor.commit();
	}

	@Override
	public String getHistoryVersions() {
		return settings.getString(res.getString(R.string.config_key_history_versions), null);
	}

	@Override
	public void setHistoryVersions(String versions) {
		editor.putString(res.getString(R.string.config_key_history_versions), versions);
		editor.commit();
	}

	@Override
	public int getSelectedGame() {
		// -1 is returned when no game has been selected yet.
		return settings.getInt(res.getString(R.string.configuration_key_game_select), -1);
	}

	@Override
	public void setSelectedGame(int selected) {
		editor.putInt(res.getString(R.string.configuration_key_game_select), selected);
		editor.commit();
	}
}
