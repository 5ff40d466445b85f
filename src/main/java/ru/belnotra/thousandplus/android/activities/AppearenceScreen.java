/*
 * Lets the player pick a repeating background tile and a card-deck design for the selected game
 * type, and shows a background on the game screen as soon as it is chosen. onCreate fills two
 * galleries from lists where item i was built from resource index i, then marks the stored config
 * index as selected. onPause writes any changed gallery position back into the GameConfig and asks
 * the game thread to redraw the deck when the design changed. Background tiles are found by
 * probing drawable fields bg_game_tile_0, bg_game_tile_1 and so on until one is missing, and deck
 * designs by probing card image names by index. The static setBgGame reuses the same tile lookup
 * to apply the stored background from elsewhere.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.widget.ImageAdapter;

public class AppearenceScreen extends Activity {
	private static final String TAG = "AppearenceScreen";

	/**
	 * Controller of the selected game's screen, used to show backgrounds live and to request a
	 * deck redraw.
	 */
	private GameScreenController gameScreenController;
	private Gallery deckSelectGallery;
	private Gallery bgGameSelectGrid;
	/**
	 * Config of the selected game: read in onCreate for the initial selections and written in
	 * onPause.
	 */
	private GameConfig config;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appearance_screen);

		Controller controller = AndroidController.getInstance();
		Configuration configuration = controller.getConfiguration();
		int gameType = configuration.getSelectedGame();
		gameScreenController = controller.getGameScreenController(gameType);
		// Controller and config are both looked up by the same gameType, so they belong to the
		// same game.
		config = configuration.getGameConfig(gameType);
		
		// List of Bg game tiles
		List<ListMenuItem> menuItems = getBgGameItems();
		bgGameSelectGrid = (Gallery) findViewById(R.id.bgGameSelectGallery);

		// With no tiles found the gallery gets no adapter, so onPause reads -1 for it and leaves
		// the stored index alone.
		if(menuItems.size() > 0) {
			ImageAdapter imageAdapter = new ImageAdapter(this, menuItems);
			bgGameSelectGrid.setAdapter(imageAdapter);
			// A stored index beyond the list, for example 12 when only 10 tiles exist, is not
			// marked and the gallery's position is not set.
			if(config.getBgGame() < imageAdapter.getCount()) {
				// SET selection item
				((ListMenuItem) imageAdapter.getItem(config.getBgGame())).setSelected(true);
				// SET selection in Gallery 
				bgGameSelectGrid.setSelection(config.getBgGame());
			}
			// One listener handles both click and selection, so scrolling to a tile shows it on
			// the game screen just as a tap does.
			BgGameSelectListener bgGameSelectListener = new BgGameSelectListener();
			
			bgGameSelectGrid.setOnItemClickListener(bgGameSelectListener);
			bgGameSelectGrid.setOnItemSelectedListener(bgGameSelectListener);
		}		

		// List of designs of decks
		menuItems = getDeckItems(this);
		deckSelectGallery = (Gallery) findViewById(R.id.deckSelectGallery);
		View deckSelectTitle = findViewById(R.id.deckSelectTitle);
		// The deck chooser appears only when there are at least two designs to choose from;
		// otherwise both views are hidden and no adapter is set.
		if(menuItems.size() > 1) {
			deckSelectGallery.setVisibility(View.VISIBLE);
			deckSelectTitle.setVisibility(View.VISIBLE);
			ImageAdapter imageAdapter = new ImageAdapter(this, menuItems);
			deckSelectGallery.setAdapter(imageAdapter);
			int ixDesignDeck = config.getDesignDeck();
			// An out-of-range stored design, for example -1, or 5 when there are 3 designs, falls
			// back to design 0.
			if(ixDesignDeck < 0 || ixDesignDeck >= imageAdapter.getCount()) {
				ixDesignDeck = 0;
			}
			
			if(ixDesignDeck < imageAdapter.getCount()) {
				((ListMenuItem)imageAdapter.getItem(ixDesignDeck)).setSelected(true);
				deckSelectGallery.setSelection(ixDesignDeck);
			}
		} else {
			deckSelectGallery.setVisibility(View.GONE);
			deckSelectTitle.setVisibility(View.GONE);
		}		
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();

		// A gallery position is used directly as the config index, because item i of each list was
		// built from index i. A gallery left without an adapter (no choice to make) reports -1, and
		// the stored index stays.
		int position = bgGameSelectGrid.getSelectedItemPosition();
		if(position >= 0 && position != config.getBgGame()) {
			config.setBgGame(position);
			Log.v(TAG, "onPause 1");
		}
		position = deckSelectGallery.getSelectedItemPosition();
		if(position >= 0 && position != config.getDesignDeck()) {
			config.setDesignDeck(position);
			// The deck redraw is requested only when the design index actually differs from the
			// stored one.
			gameScreenController.doRefreshDesignDeckOnGameThread();
			Log.v(TAG, "onPause 2");
		}
	}

	/**
	 * Shows the chosen tile on the game screen at once; the choice is stored in the config only in
	 * onPause.
	 */
	private final class BgGameSelectListener implements AdapterView.OnItemSelectedListener,
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			SpinnerAdapter adapter = bgGameSelectGrid
					.getAdapter();
			// The item's icon holds the drawable resource id that getBgGameItems found for that
			// tile.
			ListMenuItem item = (ListMenuItem) adapter.getItem(position);
			Drawable bgGame = AppearenceScreen.getBgGame(AppearenceScreen.this, item.getIcon());
			if (bgGame != null) {
				gameScreenController.getGameScreen().setBackground(bgGame);
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			onItemClick(parent, view, position, id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Decodes the resource into a bitmap and wraps it in a BitmapDrawable that repeats on both
	 * axes, so a small tile fills the whole game screen.
	 */
	public static Drawable getBgGame(Context context, int id) {
		// Bitmap must be for Drawable BitmapDrawable
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bitmap);
		bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return bmd;
	}
	
	/**
	 * Collects at most 10 tiles and stops at the first missing index. For example, if tile 3 is
	 * absent, only tiles 0 to 2 are listed even when tile 4 exists, which keeps each list position
	 * equal to its tile index.
	 */
	public static List<ListMenuItem> getBgGameItems() {
		List<ListMenuItem> bitMaps = new ArrayList<ListMenuItem>();
		int count = 10;
		try {
			Class<R.drawable> listDrawable = R.drawable.class;
			if (listDrawable != null) {
				for (int i = 0; i < count; i++) {
					String drawableName = "bg_game_tile_" + i;
					Field field = null;
					try {
						field = listDrawable.getField(drawableName);
					} catch (Exception ex) {
						Log.i(TAG, "Cannot load drawable named: " + drawableName);
						break;
					}
					if (field != null) {
						// The R.drawable fields are static ints, so they are read with a null
						// receiver.
						Integer draw = (Integer) field.get(null);
						ListMenuItem menuItem = new ListMenuItem(i, null, draw);
						bitMaps.add(menuItem);
					}
				}
			}
		} catch (Exception e) {
			// Any other reflection failure ends the scan; the tiles collected so far are still
			// returned.
			Log.e(TAG, "Cannot load drawable bg_game_tile", e);
		}
		return bitMaps;
	}
	
	/**
	 * Probes card image names built by PackOfCards.createCardImageName from "c13s4" and design
	 * index i. It stops when no identifier is found for an index or when a found drawable fails to
	 * load, so each list position equals its design index.
	 */
	public List<ListMenuItem> getDeckItems(Context context) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		String defType = "drawable";
		
		List<ListMenuItem> bitMaps = new ArrayList<ListMenuItem>();
		int i = 0;
		int res = 0;
		do {
			String name = PackOfCards.createCardImageName(new StringBuilder("c13s4"),
					i);
			res = resources.getIdentifier(name, defType, packageName);
			if (res > 0) {
				try {
					// Make sure the drawable can actually be loaded
					resources.getDrawable(res);
					
					ListMenuItem menuItem = new ListMenuItem(i, null, res);
					bitMaps.add(menuItem);
				}  catch (Exception ex) {
					Log.w(TAG, "Cannot load drawable named: " + name);
					break;
				}				
			}
			i++;
		} while (res > 0);
		return bitMaps;
	}	

	/**
	 * Applies the stored background index to the game screen. The tile list is rebuilt on each
	 * call, and an index at or beyond its size changes nothing.
	 */
	public static void setBgGame(Context context, GameScreenController gameScreenController) {
		int ixBg = gameScreenController.getGameConfig().getBgGame();
		List<ListMenuItem> bgGameItems = getBgGameItems();
		
		if(bgGameItems.size() > ixBg) {
			ListMenuItem item = bgGameItems.get(ixBg);
			Drawable bgGame = getBgGame(context, item.getIcon());
			if(bgGame != null) {
				gameScreenController.getGameScreen().setBackground(bgGame);
			}
		}
	}
}
