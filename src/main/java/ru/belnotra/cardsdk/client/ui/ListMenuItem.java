/*
 * Holds a menu item's id, label, icon resource, flags and an arbitrary tag, all changeable after
 * construction.
 */
package ru.belnotra.cardsdk.client.ui;

/**
 * One item of a list or screen menu. An item is visible and enabled until set otherwise.
 */
public class ListMenuItem {

	/**
	 * Caller-chosen id used to tell items apart; uniqueness is not checked.
	 */
	private int itemId;
	private CharSequence displayName;
	private int icon;
	/**
	 * Both flags start true, so a new item shows and accepts clicks until a setter clears them.
	 */
	private boolean visible = true;
	private boolean enable = true;
	private boolean selected;
	/**
	 * Any object the caller attaches; this class never reads it.
	 */
	private Object tag;

	public ListMenuItem(int itemId, CharSequence displayName, int icon) {
		this.itemId = itemId;
		this.displayName = displayName;
		this.icon = icon;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public CharSequence getDisplayName() {
		return displayName;
	}

	public void setDisplayName(CharSequence displayName) {
		this.displayName = displayName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Unlike the other setters, this one returns the item, so calls can be chained.
	 */
	public ListMenuItem setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
