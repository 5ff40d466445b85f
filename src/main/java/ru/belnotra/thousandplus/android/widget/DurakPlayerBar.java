/*
 * Player bar view that exposes two extra public image view fields.
 */
package ru.belnotra.thousandplus.android.widget;

import android.widget.ImageView;

public class DurakPlayerBar extends PlayerBarView {
	public ImageView tostImageView;
	public ImageView directionView;
}
