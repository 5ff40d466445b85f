/*
 * Ties together the configuration, customization, localization and a display manager taken from a
 * factory. It keeps one GameScreenController per game id and passes show and hide requests to the
 * display manager. On construction it records the app version in a history string held by the
 * configuration. release trims per-game state in the controller, configuration and customization
 * down to one game.
 */
package ru.belnotra.cardsdk.client.controller;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.cardsdk.util.Utilites;

@SuppressWarnings("unused")
public class Controller {
    private static final String TAG_LOG = "Controller";

	protected Customization customization = null;
	protected Configuration configuration = null;

	protected Localization localization = null;
	
    private HashMap<Integer, GameScreenController> gameScreenControllerList = new HashMap<Integer, GameScreenController>();

	private ControllerDataFactory controllerDataFactory;

    /**
     * The factory receives this controller before getDisplayManager is called, so it already holds
     * it then. updateHistoryVersions runs last because it reads the configuration and
     * customization.
     */
    public Controller(ControllerDataFactory controllerDataFactory, Configuration configuration, Customization customization, Localization localization) {

		this.configuration = configuration;
        this.customization = customization;
        this.localization = localization;
        
		this.controllerDataFactory = controllerDataFactory;
		
		this.controllerDataFactory.setController(this);

		this.displayManager = controllerDataFactory.getDisplayManager();

		updateHistoryVersions();
	}

	public ControllerDataFactory getControllerDataFactory() {
		return controllerDataFactory;
	}

	/**
	 * Only swaps the factory reference; displayManager stays the one taken from the constructor's
	 * factory.
	 */
	public void setControllerDataFactory(ControllerDataFactory controllerDataFactory) {
		this.controllerDataFactory = controllerDataFactory;
	}

	public GameScreenController getGameScreenController(int gameId) {
		return gameScreenControllerList.get(gameId);
	}
	
	/**
	 * Null controllers are ignored, so removeAllGameScreenControllerExcluding leaves no entry when
	 * gameId had none.
	 */
	public void putGameScreenController(int gameId, GameScreenController gameScreenController) {
		if (gameScreenController != null) {
			gameScreenControllerList.put(gameId, gameScreenController);
		}
	}
	
	public void removeGameScreenController(int gameId) {
		gameScreenControllerList.remove(gameId);
	}

	public void removeAllGameScreenControllerExcluding(int gameId) {
		GameScreenController gameScreenController = getGameScreenController(gameId);
		gameScreenControllerList.clear();
		putGameScreenController(gameId, gameScreenController);
	}
	
	public void release(int gameId) {
        Log.v(TAG_LOG, "release excludingId = " + gameId);
		removeAllGameScreenControllerExcluding(gameId);
		configuration.removeAllGameConfigExcluding(gameId);
		customization.removeAllGameCustomExcluding(gameId);
	}

    private final DisplayManager displayManager;

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    /**
     * Exceptions from the display manager are logged with the button id and not rethrown.
     */
    public void showScreen(Screen screen, int buttonId) {
        try {
            getDisplayManager().showScreen(screen, buttonId);
        } catch (Exception e) {
            Log.e(TAG_LOG, "Cannot show screen: " + buttonId, e);
        }
    }

    public void hideScreen(Screen screen) {
        try {
            getDisplayManager().hideScreen(screen);
        } catch (Exception e) {
            Log.e(TAG_LOG, "Cannot hide screen", e);
        }
    }

    public void toForeground() {
		displayManager.toForeground();
	}
	
	public void toBackground() {
		displayManager.toBackground();
	}

	public void reapplyUpdaterConfiguration() {

	}
	
	public Configuration getConfiguration() {
		return configuration;
	}
	
	public Customization getCustomization() {
		return customization;
	}
	
	public Localization getLocalization() {
		return localization;
	}
	
	/**
	 * Parses the semicolon-separated history into integers. prevVersion is its last entry, or -1
	 * when the history is empty, and updateApp is set only when a history exists. For history
	 * "3;5" and version 6, prevVersion is 5, updateApp is true and "3;5;6" is stored.
	 */
	public void updateHistoryVersions() {
		// сохраняем текущую версию в историю
		
		List<Integer> list = Utilites.convertStringToList(getConfiguration().getHistoryVersions(), ";");
		
		prevVersion = -1;
		int currentVersion = getCustomization().getVersion();

		if (list.size() > 0) {
			prevVersion = list.get(list.size() - 1);
			updateApp = currentVersion > prevVersion;
		}
		
		// Nothing is written when the version is unchanged. A lower version is still appended,
		// with updateApp false. Past ten entries the oldest is dropped, so at most ten remain.
		if (prevVersion != currentVersion) {
			list.add(currentVersion);
			
			if (list.size() > 10) {
				list.remove(0);
			}
						
			getConfiguration().setHistoryVersions(Utilites.convertListToString(list, ";"));
		}		
	}

	private boolean updateApp;
	private int prevVersion;

	public boolean isUpdateApp() {
		return updateApp;
	}

	public int getPrevVersion() {
		return prevVersion;
	}
}
