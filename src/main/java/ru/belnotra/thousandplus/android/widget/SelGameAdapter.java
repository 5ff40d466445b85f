/*
 * Binds a list of picker items to rows built from the layout resource given to the constructor. A
 * row view offered for reuse is refilled rather than inflated again, so each row shows only the
 * item at its position. The rating shown is read from the item's tag, which must be a GameConfig.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.ui.SelGameItem;
import ru.belnotra.thousandplus.android.R;

/**
 * Rows of the game picker: icon, title, description and the game's rating. The item id is the
 * game index.
 */
public final class SelGameAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SelGameItem> items;
	/**
	 * The row layout must hold views with the ids icon, title, text and ratingBar, or getView
	 * fails on a null view.
	 */
	private int layoutResurs;

	public SelGameAdapter(Context context, List<SelGameItem> items, int layoutResurs) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResurs = layoutResurs;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the parent's layout params are not applied to the row; a
			// reused view skips this and is fully rebound below.
			convertView = inflater.inflate(layoutResurs, null);
		}
		SelGameItem item = items.get(position);

		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.text)).setText(item.getDiscription());
		((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating(((GameConfig) item.getTag()).getGameRating());
		return convertView;
	}
}
