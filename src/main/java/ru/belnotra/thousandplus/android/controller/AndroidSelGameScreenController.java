/*
 * Shows a dialog listing the available card games and opens the game screen for the one the user
 * taps, while a long press opens a small detail dialog where that game's rating can be changed.
 * showSelGameScreen builds the list from getSelGameItems, registers this object as both click
 * listeners, and keeps the returned dialog id so onItemClick can dismiss that same dialog. The
 * screen field is read on each call, so setScreen changes which context later dialogs and
 * inflation use.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.cardsdk.client.ui.SelGameItem;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.widget.SelGameAdapter;

public final class AndroidSelGameScreenController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Controller controller;
	/**
	 * Id returned by the display manager for the picker dialog; it stays 0 until showSelGameScreen
	 * runs, and onItemClick dismisses the dialog by this id.
	 */
	private int dialogId = 0;
	private Screen screen;
	private AndroidDisplayManager dm;
	
	public AndroidSelGameScreenController(Controller controller, Screen screen) {
		this.controller = controller;
		// Cast to the Android display manager because the showDialog and dismissDialog calls used
		// here take the screen and a dialog id.
		dm = (AndroidDisplayManager)controller.getDisplayManager();
		this.screen = screen;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void showSelGameScreen() {

		Localization l10n = controller.getLocalization();
		// The screen is cast to Context, so the current screen must be an Android Context such as
		// an activity, or the cast throws.
		Context context = (Context)getScreen();
		
		View view = LayoutInflater.from(context).inflate(R.layout.select_game_screen, null);

		ListView listView = (ListView)view.findViewById(android.R.id.list);
		// Each row is bound to one SelGameItem, and that item is what onItemLongClick later reads
		// back by position.
		SelGameAdapter adapter = new SelGameAdapter(context, getSelGameItems(), R.layout.list_item_sel_game);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		AlertDialogCreator creator = new AlertDialogCreator();
		creator.setTitle(l10n.getText(R.string.sel_game_title));
		creator.setTitleIcon(R.drawable.cubes);
		creator.setView(view);
		creator.setCancelable(true);
		// When the picker was opened from the game loader screen there is no game behind it, so
		// cancelling finishes the loader itself; on any other screen only the dialog closes.
		creator.setNegativeButton(null , new Runnable() {
			@Override
			public void run() {
				if (screen.getScreenId() == AndroidController.GAMELOADER_SCREEN_ID)
					screen.finish();
			}
		});
		dialogId = dm.showDialog(getScreen(), creator);
	}

	public void showGameScreen(int index) {
		controller.showScreen(getScreen(), getScreenId(index));
	}

	public List<SelGameItem> getSelGameItems() {
		Context context = (Context)getScreen();
		Resources res = context.getResources();
		// The order and content of the list come from the games_name string array: each entry is
		// matched by text against the known game names, and entries matching none are skipped, so
		// an array of three names with one unknown yields two items.
		String[] gamesName = res.getStringArray(R.array.games_name);
		List<SelGameItem> items = new ArrayList<SelGameItem>(gamesName.length);
		for (int i = 0; i < gamesName.length; i++) {
			String gameName = gamesName[i];
			SelGameItem item = null;
			if (res.getString(R.string.game_name_nine).equals(gameName)) {
				// Each item carries the game id, title, description, icon and that game's
				// GameConfig, and the config is the tag the long-press dialog casts back and
				// edits.
				item = new SelGameItem(AndroidController.GAME_ID_NINE,
									   res.getText(R.string.sel_game_nine_title),
									   res.getText(R.string.sel_game_nine_descr),
									   R.drawable.nine,
									   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_NINE));
			} else if (res.getString(R.string.game_name_thousand).equals(gameName)) {
				item = new SelGameItem(AndroidController.GAME_ID_THOUSAND,
									   res.getText(R.string.sel_game_thousand_title),
									   res.getText(R.string.sel_game_thousand_descr),
									   R.drawable.thousand,
									   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_THOUSAND));
			} else if (res.getString(R.string.game_name_solitaire).equals(gameName)) {
				item = new SelGameItem(AndroidController.GAME_ID_SOLITAIRE,
						   			   res.getText(R.string.sel_game_solitaire_title),
						   			   res.getText(R.string.sel_game_solitaire_descr),
						   			   R.drawable.klondaike,
						   			   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_SOLITAIRE));
			} else if (res.getString(R.string.game_name_durak).equals(gameName)) {
				item = new SelGameItem(AndroidController.GAME_ID_DURAK,
									   res.getText(R.string.sel_game_durak_title),
									   res.getText(R.string.sel_game_durak_descr),
									   R.drawable.durak,
									   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_DURAK));
			} else if (res.getString(R.string.game_name_spider).equals(gameName)) {
				item = new SelGameItem(AndroidController.GAME_ID_SPIDER,
									   res.getText(R.string.sel_game_spider_title),
									   res.getText(R.string.sel_game_spider_descr),
									   R.drawable.spider,
									   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_SPIDER));
			} else if (res.getString(R.string.game_name_freecell).equals(gameName)) {
				item = new SelGameItem(AndroidController.GAME_ID_FREECELL,
									   res.getText(R.string.sel_game_freecell_title),
									   res.getText(R.string.sel_game_freecell_descr),
									   R.drawable.king,
									   controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_FREECELL));
			}

			if (item != null) {
				items.add(item);
			}
		}

		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Screen screen = getScreen();

		// The picker closes on every tap, including a tap on the game already running.
		dm.dismissDialog(screen, dialogId);
		// A new screen opens only if the tapped game maps to a different screen id than the
		// current one; tapping the thousand game while on its pager screen just closes the dialog.
		// Otherwise the current screen finishes, the row id is saved as the selected game, and
		// that game's screen is shown.
		if (getScreenId((int)id) != screen.getScreenId()) {
			screen.finish();
			controller.getConfiguration().setSelectedGame((int)id);
			showGameScreen((int)id);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
		Localization l10n = controller.getLocalization();
		Context context = (Context)getScreen();
		
		View viewBody = LayoutInflater.from(context).inflate(R.layout.select_game_detail, null);

		RatingBar ratingBar = (RatingBar)viewBody.findViewById(R.id.ratingBar);

		SelGameItem item = (SelGameItem)parent.getItemAtPosition(position);
		// The tag set in getSelGameItems is a GameConfig, so the rating bar edits that game's
		// stored rating directly.
		final GameConfig config = (GameConfig)item.getTag();
		ratingBar.setRating(config.getGameRating());
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The new rating is written into the config and the list adapter is told to
				// refresh so the row redraws with it.
				config.setGameRating(rating);
				((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();				
			}
		});
		
		AlertDialogCreator creator = new AlertDialogCreator();
		creator.setView(viewBody);
		creator.setPositiveButton(l10n.getText(R.string.dialog_ok), null);
		creator.setCancelable(true);
		// The detail dialog's id is not kept, since it closes through its own OK button or by
		// cancelling.
		dm.showDialog(getScreen(), creator);
		
		// Handled, so the list does not also take the press as a click that leaves the picker.
		return true;
	}

	// maps a game index to the id of its game screen
	private int getScreenId(int index) {
		// The default covers GAME_ID_NINE and any index not listed in the switch.
		int gameScreenId = AndroidController.NINE_SCREEN_ID;
		switch (index) {
			case AndroidController.GAME_ID_THOUSAND : gameScreenId = AndroidController.THOUSAND_GAME_PAGER_SCREEN_ID; break;
			case AndroidController.GAME_ID_SOLITAIRE : gameScreenId = AndroidController.SOLITAIRE_GAME_PAGER_SCREEN_ID; break;
			case AndroidController.GAME_ID_DURAK : gameScreenId = AndroidController.DURAK_GAME_PAGER_SCREEN_ID; break;
			case AndroidController.GAME_ID_SPIDER : gameScreenId = AndroidController.SPIDER_GAME_PAGER_SCREEN_ID; break;
			case AndroidController.GAME_ID_FREECELL : gameScreenId = AndroidController.FREECELL_GAME_PAGER_SCREEN_ID; break;
		}
		return gameScreenId;
	}
}
