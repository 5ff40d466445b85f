/*
 * Lets callers switch a listener's input handling off and on.
 */
package ru.belnotra.cardsdk.android.widget;

public interface LockedOnAction {
	public void setLockTouch(boolean lock);
}
