/*
 * A Runnable that locks or unlocks the game screen through the manager's current GameListener,
 * using the flag fixed at construction. It does nothing when no listener is set at run time.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;

public class FLockGameScreen implements Runnable, Serializable {

    private static final long serialVersionUID = -8995060632594201312L;

    private GameManager gameManager;

    private boolean lock;

    public FLockGameScreen(GameManager gameManager, boolean lock) {
        this.gameManager = gameManager;
        this.lock = lock;
    }

    @Override
    public void run() {
        GameListener gameListener = this.gameManager.getGameListener();
        if (gameListener != null) {
            gameListener.lockGameScreen(this.lock);
        }
    }

}
