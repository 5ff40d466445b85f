/*
 * Supplies menu rows to an Android list widget from a list of ListMenuItem objects, inflating one
 * row layout per item and filling its text and icon. The constructor also indexes the items by id
 * so getItemOnId can find one without scanning, while getCount, getItem and getView read the list
 * itself. getItemId reports each item's own id rather than its position, and list click callbacks
 * receive that value as their id argument.
 */
package ru.belnotra.thousandplus.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.List;

import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.thousandplus.android.R;

public final class MenuAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor. When two items share an id, the later one replaces the
     * earlier. Items added to the list afterwards are not indexed, so getItemOnId returns null for
     * them and for any unknown id.
     */
    private Hashtable<Integer, ListMenuItem> itemsMap = new Hashtable<Integer, ListMenuItem>();
    private boolean visibleSize = true;

    protected LayoutInflater mInflater;
    protected List<ListMenuItem> items;
    private int layoutResurs;

    public MenuAdapter(Context context, List<ListMenuItem> items, int layoutResurs) {
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResurs = layoutResurs;

        for (int i = 0; i < items.size(); i++) {
            ListMenuItem item = items.get(i);
            itemsMap.put(item.getItemId(), item);
        }
    }

    public ListMenuItem getItemOnId(int itemId) {
        return itemsMap.get(itemId);
    }

    boolean isVisibleSize() {
        return visibleSize;
    }

    public void setVisibleSize(boolean visibleSize) {
        this.visibleSize = visibleSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Uses the item's own id, so an item with id 7 at position 2 reports 7, not 2.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ListMenuItem menuItem = items.get(position);

        // A null convertView means there is no row to recycle. A new row is inflated, and its
        // child views are looked up once and cached in a ViewHolder kept as the view's tag.
        // Recycled rows get the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResurs, null);
            holder = new ViewHolder();

            holder.itemCont = convertView.findViewById(R.id.itemCont);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CharSequence cs = menuItem.getDisplayName();
        // Rows are recycled, so each branch sets visibility explicitly; otherwise a reused row
        // could keep the previous item's text or icon. INVISIBLE keeps the row's space.
        if (cs == null) {
            if (holder.text != null) holder.text.setVisibility(View.INVISIBLE);
        } else {
            holder.text.setText(cs);
            holder.text.setEnabled(menuItem.isEnable());
            holder.text.setVisibility(
                    menuItem.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        int image = menuItem.getIcon();
        // An icon resource of 0 means no icon, so the image is hidden instead of loaded.
        if (image == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setImageResource(image);
            holder.icon.setVisibility(
                    menuItem.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        View itemCont;
        TextView text;
        ImageView icon;
    }
}
