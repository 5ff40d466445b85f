/*
 * Backs a Gallery with menu items, showing each item's icon in a new image view sized 80 by 100
 * dp. The image is stretched to fit, and the background comes from the Gallery1 styled attribute.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.thousandplus.android.R;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ListMenuItem> items;
	private float density;

	private int mGalleryItemBackground;

	public ImageAdapter(Context c, List<ListMenuItem> items) {
		mContext = c;
		this.items = items;
		TypedArray attr = mContext
				.obtainStyledAttributes(R.styleable.Gallery1);
		// Reads the first attribute's resource id, defaulting to 0; the array is recycled right
		// after.
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		density = mContext.getResources().getDisplayMetrics().density;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The item id comes from the menu item itself, not from its position.
		return items.get(position).getItemId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a fresh view.
		ImageView i = new ImageView(mContext);
		// The dp sizes are turned into pixels; at density 2 this gives 160 by 200 px.
		int maxWidth = Math.round(80 * density);
		int maxHeight = Math.round(100 * density);

		i.setImageResource(items.get(position).getIcon());
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new Gallery.LayoutParams(maxWidth, maxHeight));
		i.setBackgroundResource(mGalleryItemBackground);
		return i;
	}
}
