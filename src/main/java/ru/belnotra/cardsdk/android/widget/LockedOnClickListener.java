package ru.belnotra.cardsdk.android.widget;

import android.view.View;

/**
 * Drops clicks while locked and otherwise passes each click to the subclass's onClickImp; the lock
 * starts off.
 */
public abstract class LockedOnClickListener implements View.OnClickListener, LockedOnAction {
	private boolean lockTouch = false;
	
	@Override
	public void setLockTouch(boolean lock) {
		lockTouch = lock;
	}
	
	@Override
	public void onClick(View v) {
		if (lockTouch) {
			return;
		}
		
		onClickImp(v);
		
	}

	public abstract void onClickImp(View v);
}
