/*
 * Wraps a solitaire board byte array in a cloneable state whose move-action list is always empty.
 */
package ru.belnotra.atlas.android.game.solitaire.environment

import ru.belnotra.atlas.android.aima.environment.MoveAction

class State : Cloneable {

    val board: ByteArray

    constructor(board: ByteArray) {
        this.board = board
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same board array with the
     * original.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    fun getMoveActions(): List<MoveAction> {
        return ArrayList()
    }

}
