/*
 * Keeps a set of card containers without duplicates and shows the game screen's ad container only
 * while that set is empty. Adding and removing containers does not change visibility by itself, so
 * initVisibleIntersectView must be called afterwards to apply the result.
 */
package ru.belnotra.cardsdk.client.ui;

import android.view.View;

import java.util.Vector;

import ru.belnotra.cardsdk.android.widget.CardContainer;

public class IntersectObject {

    private GameScreen gameScreen;

    private Vector<CardContainer> intersectContainers = new Vector<CardContainer>();

    public IntersectObject(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    public View getIntersectView() {
        // Null when the screen has no current ad, which makes the visibility update do nothing.
        Ad ad = this.gameScreen.getAd();
        if (ad == null)
            return null;
        return ad.getAdCont();
    }

    public void initVisibleIntersectView() {
        View intersectView = this.getIntersectView();
        if (intersectView != null) {
            // INVISIBLE hides the ad but keeps its layout space, unlike GONE.
            intersectView.setVisibility(this.intersectContainers.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void addIntersectContainers(CardContainer cardContainer) {
        if (!this.intersectContainers.contains(cardContainer))
            this.intersectContainers.add(cardContainer);
    }

    public void removeIntersectContainers(CardContainer cardContainer) {
        this.intersectContainers.remove(cardContainer);
    }

}
