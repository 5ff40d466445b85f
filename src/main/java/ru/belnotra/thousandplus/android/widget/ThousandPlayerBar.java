/*
 * Extends the player bar holder with trump, tender, barrel and toast image views, also as public
 * fields.
 */
package ru.belnotra.thousandplus.android.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class ThousandPlayerBar extends PlayerBarView {
    public ImageView tostImageView;
    public ImageView trumpView;
    public TextView tenderView;
    public ImageView barrelView;
}
