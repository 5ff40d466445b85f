/*
 * Forwards taps on screen menu rows to the game controller. It passes the row's id argument, which
 * MenuAdapter sets to the menu item's own id.
 */
package ru.belnotra.thousandplus.android.widget;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.thousandplus.android.App;

public class ScreenMenuItemClickListener implements AdapterView.OnItemClickListener {
    private static final String TAG = "ScreenMenuItemClickListener";
    private GameScreenController gameScreenController;
    
    public ScreenMenuItemClickListener(GameScreenController gameScreenController) {
        this.gameScreenController = gameScreenController;
    }
    @Override
    public void onItemClick(
        AdapterView<?> parent, View view, int position, long id) {

        if (App.i().DEBUG) Log.d(TAG, "onItemClick " + position);
        Object o = parent.getAdapter().getItem(position);
        // A hidden or disabled ListMenuItem row ignores the tap. Adapter objects of any other type
        // are forwarded unchecked.
        if (o instanceof ListMenuItem) {
            ListMenuItem item = (ListMenuItem)o;
            if (!item.isVisible() || !item.isEnable()) {
                if (App.i().DEBUG) Log.v(TAG, "onItemClick INVISIBLE or DISABLE");
                return;
            }
        }

        // The long id is narrowed to int. MenuAdapter builds it from an int item id, so the value
        // round-trips unchanged.
        gameScreenController.screenMenuSelected((int)id);
    }
}
