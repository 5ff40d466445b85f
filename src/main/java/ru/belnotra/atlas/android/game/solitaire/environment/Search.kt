/*
 * Exposes a static move check, callable from Java as a plain static method, that returns false for
 * any packs array and return count.
 */
package ru.belnotra.atlas.android.game.solitaire.environment

import kotlin.jvm.JvmStatic

class Search {
    companion object {
        @JvmStatic
        fun hasMoves(packs: IntArray, returnDeckCount: Int): Boolean {
            return false
        }
    }
}
