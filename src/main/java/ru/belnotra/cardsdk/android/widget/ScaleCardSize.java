package ru.belnotra.cardsdk.android.widget;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Vector;

public class ScaleCardSize implements ViewTreeObserver.OnPreDrawListener {
	private int w;
	private int h;
	private Vector<CardContainer> containers = new Vector<CardContainer>();
	private ViewGroup viewGroup;

	public ScaleCardSize(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public void addCardContainer(CardContainer cardContainer) {
		containers.add(cardContainer);
	}

	public void removeAllCardContainer() {
		containers.removeAllElements();
	}

	@Override
	public boolean onPreDraw() {
		int width = viewGroup.getWidth();
		int height = viewGroup.getHeight();

		// Skips work until the group is laid out and holds children, and recomputes only when its
		// size changes. It always returns true so drawing goes on.
		if (height <= 0 || width <= 0 || viewGroup.getChildCount() == 0 || (height == h && width == w)) {
			return true;
		}

		w = width;
		h = height;
		// The width is shared evenly among the children: 800 px with 4 children gives 200 per
		// card.
		int maxCardWidth = w / viewGroup.getChildCount();

		for (CardContainer cardContainer: containers) {
			cardContainer.scaleCardSize(maxCardWidth);
		}

		return true;
	}

}
