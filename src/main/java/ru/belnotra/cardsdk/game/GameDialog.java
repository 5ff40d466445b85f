/*
 * Serializable game dialog identified only by an integer id.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;

public interface GameDialog extends Serializable {

    int getId();

}
