/*
 * Minimal handle to a displayed screen: its integer id, a way to finish it, and the underlying
 * screen object.
 */
package ru.belnotra.cardsdk.client.ui;

public interface Screen {

    int getScreenId();

    void finish();

    Object getScreen();

}
