/*
 * Keeps a single process-wide controller built on the card SDK Controller, and defines integer ids
 * for games and screens plus two builders of the main list menu. The five-argument getInstance
 * must run first to create the instance. The no-argument getInstance, isInitialized and dispose
 * then read or clear the same static field. Each menu builder reads labels and the games_name
 * array from Android resources and returns a new list on every call.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.ControllerDataFactory;
import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.thousandplus.android.R;

public final class AndroidController extends Controller {

	public static final int GAME_ID_NINE = 0;
	public static final int GAME_ID_THOUSAND = 1;
	public static final int GAME_ID_SOLITAIRE = 2;
	public static final int GAME_ID_DURAK = 3;
	public static final int GAME_ID_SPIDER = 4;
	public static final int GAME_ID_FREECELL = 5;

	/**
	 * Screen ids are distinct values from 0 to 14 that do not follow declaration order, e.g.
	 * NINE_SCREEN_ID is 0 and NINE_SETTINGS_HOST_SCREEN_ID is 3; PRESET_SCREEN_ID stands apart at
	 * 100.
	 */
	public static final int GAMELOADER_SCREEN_ID = 1;
	public static final int NINE_SCREEN_ID = 0;
	
	public static final int THOUSAND_SCREEN_ID = 2;
    public static final int THOUSAND_SETTINGS_HOST_SCREEN_ID = 4;
    public static final int THOUSAND_SCORE_SCREEN_ID = 5;
    public static final int THOUSAND_GAME_PAGER_SCREEN_ID = 6;	
	
    public static final int SOLITAIRE_GAME_PAGER_SCREEN_ID = 7;
    public static final int SOLITAIRE_SETTINGS_HOST_SCREEN_ID = 8;

    public static final int DURAK_GAME_PAGER_SCREEN_ID = 9;
    public static final int DURAK_SETTINGS_HOST_SCREEN_ID = 10;
    
    public static final int SPIDER_GAME_PAGER_SCREEN_ID = 11;
    public static final int SPIDER_SETTINGS_HOST_SCREEN_ID = 12;
    
    public static final int FREECELL_GAME_PAGER_SCREEN_ID = 13;
    public static final int FREECELL_SETTINGS_HOST_SCREEN_ID = 14;
    
    public static final int NINE_SETTINGS_HOST_SCREEN_ID = 3;    
	
	public static final int PRESET_SCREEN_ID = 100;

	private static final String TAG = "AndroidController";

	/**
	 * Null until the five-argument getInstance runs, and null again after dispose.
	 */
	private static AndroidController instance = null;

	private AndroidController(Context context, ControllerDataFactory fact,
			Configuration configuration, Customization customization,
			Localization localization) {
		super(fact, configuration, customization, localization);
	}

	public static AndroidController getInstance(Context context,
			ControllerDataFactory fact, Configuration configuration,
			Customization customization, Localization localization) {
		// Arguments are used only when no instance exists; while one does, later calls return it
		// and ignore the factory, configuration, customization and localization they pass.
		if (instance == null)
			instance = new AndroidController(context, fact, configuration,
					customization, localization);

		return instance;
	}

	public static AndroidController getInstance() {
		// Returns null instead of creating an instance, so callers must check isInitialized or
		// handle null; the log line only reports the case.
		if (instance == null) {
			Log.i(TAG, "Android controller not yet initialized");
		}

		return instance;
	}

	public static boolean isInitialized() {
		return (instance != null);
	}
	
	public static void dispose() {
		// After this, the next five-argument getInstance builds a new controller from the
		// arguments it receives then.
		instance = null;
	}
	
	// The first ListMenuItem argument is the menu action id handled by the controller.
	public static List<ListMenuItem> getStandartListMenuItems(Resources res, boolean multiplayer) {
		ArrayList<ListMenuItem> items = new ArrayList<ListMenuItem>(6);
		items.add(new ListMenuItem(1, res.getString(R.string.menu_new_game), R.drawable.right_arrow));
		
		// Multiplayer swaps Restart (action 2) for Multiplayer (action 7), so the list never holds
		// both; it ends with 5 or 6 items.
		if (multiplayer) {
			items.add(new ListMenuItem(7, res.getString(R.string.menu_multiplayer), R.drawable.multiplayer));
		} else {
			items.add(new ListMenuItem(2, res.getString(R.string.menu_restart), R.drawable.trackback));
		}
			
		items.add(new ListMenuItem(3, res.getString(R.string.menu_settings), R.drawable.wrench));
		items.add(new ListMenuItem(4, res.getString(R.string.menu_leaderboard), R.drawable.line_chart));
		items.add(new ListMenuItem(5, res.getString(R.string.menu_help), R.drawable.help));

		final String[] gamesName = res.getStringArray(R.array.games_name);
		// Change Game (action 6) is added only when games_name has at least two entries; with one
		// game the list ends at Help.
		if (gamesName.length > 1) {
			items.add(new ListMenuItem(6, res.getString(R.string.menu_change_game), R.drawable.cubes));			
		}		
		
		return items;
	}

	/**
	 * Uses the same action ids as the standard menu but has no multiplayer branch, so Restart is
	 * always present, and action 4 carries the stats label instead of leaderboard.
	 */
	public static List<ListMenuItem> getSolitaireAppMenuItems(Resources res) {
		ArrayList<ListMenuItem> items = new ArrayList<ListMenuItem>(6);
		items.add(new ListMenuItem(1, res.getString(R.string.menu_new_game), R.drawable.right_arrow));	
		items.add(new ListMenuItem(2, res.getString(R.string.menu_restart), R.drawable.trackback));
		items.add(new ListMenuItem(3, res.getString(R.string.menu_settings), R.drawable.wrench));
		items.add(new ListMenuItem(4, res.getString(R.string.menu_stats), R.drawable.line_chart));
		items.add(new ListMenuItem(5, res.getString(R.string.menu_help), R.drawable.help));

		final String[] gamesName = res.getStringArray(R.array.games_name);
		if (gamesName.length > 1) {
			items.add(new ListMenuItem(6, res.getString(R.string.menu_change_game), R.drawable.cubes));			
		}

		return items;
	}
}
