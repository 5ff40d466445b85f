/*
 * Holds per-game GameConfig objects in a map keyed by game id. Subclasses decide where the log
 * level, the selected game and the version history string are stored.
 */
package ru.belnotra.cardsdk.client.configuration;

import java.util.HashMap;

public abstract class Configuration {
	
	private HashMap<Integer, GameConfig> gameConfigs = new HashMap<Integer, GameConfig>(); 

	public Configuration() {
		
	}
	
	public GameConfig getGameConfig(int gameId) {
		return gameConfigs.get(gameId);
	}
	
	public void putGameConfig(int gameId, GameConfig gameConfig) {
		gameConfigs.put(gameId, gameConfig);
	}
	
	public void removeGameConfig(int gameId) {
		gameConfigs.remove(gameId);
	}

	/**
	 * Keeps only the entry for gameId; if none was stored, the id is put back mapped to null.
	 */
	public void removeAllGameConfigExcluding(int gameId) {
		GameConfig gameConfig = getGameConfig(gameId);
		gameConfigs.clear();
		putGameConfig(gameId, gameConfig);
	}
	
	public abstract String getLogLevel();
	public abstract void setLogLevel(String logLevel);
	
	public abstract int getSelectedGame();
	public abstract void setSelectedGame(int selectedGame);
	
	public abstract String getHistoryVersions();
	public abstract void setHistoryVersions(String versions);
	
}
