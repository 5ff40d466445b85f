/*
 * Both touch handlers return false while paging is off, without passing the event on, so the pager
 * takes no part in the gesture.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off. setCurrentItem still works when it is off.
 */
public class GameViewPager extends ViewPager {
	private boolean paging = true;

	public GameViewPager(Context context) {
		super(context);
	}

	public GameViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With paging false the && stops before the super call, so the pager's own touch handling
		// never runs.
		return paging && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here leaves the events to the child views, so taps on the pages still
		// reach them.
		return paging && super.onInterceptTouchEvent(event);
	}
}
