/*
 * Holds the views of one player's bar as public fields that other code fills and reads directly.
 */
package ru.belnotra.thousandplus.android.widget;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PlayerBarView {
    public ViewGroup tostPlayerContView;
    public TextView nameView;
    public TextView scoreView;
    public TextView tostTextView;
    public TextView wordBodyView;
    public Button wordButton1View;
}
