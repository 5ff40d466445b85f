package ru.belnotra.cardsdk.client.customization;

import java.util.HashMap;

import ru.belnotra.cardsdk.client.configuration.Configuration;

/**
 * Базовый класс для разделения серверной и клиентской части.
 * 
 * <p>
 * Данный класс содержит основные данные для работы клиентской части.
 */
public abstract class Customization {

	/**
	 * Process-wide instance. It is null until setInstance is called and again after dispose.
	 */
	private static Customization instance = null;

	public static Customization getInstance() {
		return instance;
	}

	public static void setInstance(Customization instance) {
		Customization.instance = instance;
	}
	
	public static void dispose(){
		instance = null;
	}

	private Configuration configuration;

	/**
	 * At most one GameCustom per game id.
	 */
	private HashMap<Integer, GameCustom> gameCustoms = new HashMap<Integer, GameCustom>();

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * Конфигурация необходима для получения текущих настроек клиентской части.
	 * Может быть {@code null}.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Номер версии. Для определения обновления клиентской части.
	 */
	public int getVersion() {
		return 1;
	}

    /**
     * Номер версии. Для определения обновления клиентской части.
     */
    public String getVersionName() {
        return "1";
    }

	/**
	 * Если возвращается значение {@code false}, то рекламные баннеры не
	 * отображаются.
	 */
	public boolean isSupportAds() {
		return true;
	}

	
	/**
	 * Null when nothing is registered for gameId.
	 */
	public GameCustom getGameCustom(int gameId) {
		return gameCustoms.get(gameId);
	}
	
	public void putGameCustom(int gameId, GameCustom custom) {
		gameCustoms.put(gameId, custom);
	}
	
	public void removeGameCustom(int gameId) {
		gameCustoms.remove(gameId);
	}
	
	/**
	 * Keeps only the entry for gameId. If it had none, gameId maps to null afterwards.
	 */
	public void removeAllGameCustomExcluding(int gameId) {
		GameCustom excludingValue = getGameCustom(gameId); 
		gameCustoms.clear();
		putGameCustom(gameId, excludingValue);
	}
	

}
