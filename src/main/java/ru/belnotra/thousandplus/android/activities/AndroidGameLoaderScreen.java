/*
 * Acts as the startup activity: it initializes the app, then opens either game selection or a game
 * directly. onCreate sets up the display, shows the loader layout, runs the app initializer with
 * this activity and asks a selection controller for the list of games. A stored selection of -1,
 * or one not in that list, opens the selection screen. Otherwise the game screen opens and this
 * activity finishes. Dialogs come from the controller's display manager, with the default Activity
 * dialog as fallback.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.cardsdk.client.ui.SelGameItem;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.AppInitializer;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.AndroidSelGameScreenController;

public class AndroidGameLoaderScreen extends Activity implements Screen {
	private AndroidDisplayManager dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.i().setupDisplay(getWindowManager().getDefaultDisplay());
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.game_loader_screen);
		
		AppInitializer ai = App.i().getAppInitializer();
		
		// init must run before getController, which reads the controller it sets up.
		ai.init(this);

		Controller controller = ai.getController();

		dm = (AndroidDisplayManager) controller.getDisplayManager();
		
		int selGame = controller.getConfiguration().getSelectedGame();

		AndroidSelGameScreenController selGameScreenController = new AndroidSelGameScreenController(controller, this);
		
		List<SelGameItem> items = selGameScreenController.getSelGameItems();
		
		// With exactly one listed game, that game's id replaces the stored choice and is saved, so
		// the selection screen is skipped.
		if(items.size() == 1) {
			selGame = items.get(0).getItemId();
			controller.getConfiguration().setSelectedGame(selGame);
		}

		boolean invalidSelGame = true;
		for(SelGameItem item : items) {
			if(item.getItemId() == selGame) {
				invalidSelGame = false;
				break;
			}
		}
		
		if(selGame == -1 || invalidSelGame) {
			selGameScreenController.showSelGameScreen();
		} else {
			selGameScreenController.showGameScreen(selGame);
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// dm is null if onCreate stopped before it was assigned, and then only the default dialog
		// is used.
		if(dm != null)
			result = dm.createDialog(id, this);

		if(result == null) {
			result = super.onCreateDialog(id);
		}
		
		return result;
	}
	
	@Override
	public Object getScreen() {
		return this;
	}

	@Override
	public int getScreenId() {
		return AndroidController.GAMELOADER_SCREEN_ID;
	}
	
}
