/*
 * Mutable holder for one selectable game entry: item id, title, description text, int icon and an
 * arbitrary tag object. It has no behaviour beyond its accessors.
 */
package ru.belnotra.cardsdk.client.ui;

public final class SelGameItem {

    private CharSequence title;
    private CharSequence discription;
    private int icon;
    private int itemId;
    private Object tag;

    /**
     * Note the argument order: itemId comes first and tag last. Nothing is validated, so null
     * texts and any icon value are stored as given.
     */
    public SelGameItem(int itemId, CharSequence title, CharSequence discription, int icon, Object tag) {

        this.title = title;
        this.discription = discription;
        this.icon = icon;
        this.tag = tag;
        this.itemId = itemId;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDiscription() {
        return this.discription;
    }

    public void setDiscription(CharSequence description) {
        this.discription = description;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getItemId() {
        return this.itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

}
