/*
 * A Screen for a running game. It exposes the root view group, ads, card containers keyed by
 * integer, and the card double-click listener. It also has calls that run work on the UI thread,
 * fill containers from Smarts, toggle undo and redo, set the background, lock the screen and start
 * activities for a result.
 */
package ru.belnotra.cardsdk.client.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.CardDoubleClickListener;
import ru.belnotra.cardsdk.game.Smart;

public interface GameScreen extends Screen {

    ViewGroup getMainView();

    Ad getAd();

    Collection<Ad> getAds();

    CardDoubleClickListener getCardDoubleClickListener();

    Map<Integer, CardContainer> getCardContainers();

	void onCustomDialog(boolean include);

	void setBackground(Drawable background);

	void setEnableUndoRedoOnUiThread(boolean undo, boolean redo);

	void fillCardContainerOnUiThread(Collection<Smart> smarts, Runnable action);
	
	void runOnUiThread(Runnable runnable);

	void startActivityForResult(Intent intent, int requestCode);

	void lockScreen(boolean lock);

}
