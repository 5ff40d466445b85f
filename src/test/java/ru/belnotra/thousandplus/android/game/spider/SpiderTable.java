package ru.belnotra.thousandplus.android.game.spider;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import ru.belnotra.thousandplus.android.activities.spider.AndroidSpiderGameScreen;
import ru.belnotra.thousandplus.android.game.PatienceTable;

/**
 * The Spider screen as a player meets it, with the views its taps and drags go to.
 */
final class SpiderTable extends PatienceTable<AndroidSpiderGameScreen, SpiderGameManager> {

	static final int HOME = 2;

	SpiderTable(ActivityController<? extends Activity> activity, int gameId) throws Exception {
		super(activity, gameId);
	}
}
