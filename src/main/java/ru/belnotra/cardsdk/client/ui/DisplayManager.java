/*
 * Declares what the client needs from the screen layer: showing, hiding and tracking the current
 * screen, and showing and dismissing dialogs and progress dialogs through the integer ids they
 * return. It also covers plain messages, loading a browser URL, and moving the app between
 * foreground and background.
 */
package ru.belnotra.cardsdk.client.ui;

public interface DisplayManager {

	int REFRESH_DIRECTION_DIALOG_ID = 1;
	
	int REFRESH_TYPE_DIALOG_ID = 2;
	
	int FIRST_SYNC_DIALOG_ID = 3;
	
	long NO_LIMIT = -1L;
	
    Screen getCurrentScreen();

    void setCurrentScreen(Screen screen);

    void showScreen(Screen screen, int screenId) throws Exception;

	void showScreen(Screen screen, int screenId, boolean addToHistory) throws Exception;

    void hideScreen(Screen screen) throws Exception;

    int showDialog(Screen screen, DialogCreator dialogCreator);

    void dismissDialog(Screen screen, int id);

    void loadBrowser(String url);

    void showMessage(Screen screen, String message);

    void toForeground();

    void toBackground();
    
    int showProgressDialog(Screen screen, CharSequence message);

    int showProgressDialog(Screen screen, CharSequence message, String permitLoseText, Runnable permitLoseAction);

	void dismissSelectionDialog(int id);

}
