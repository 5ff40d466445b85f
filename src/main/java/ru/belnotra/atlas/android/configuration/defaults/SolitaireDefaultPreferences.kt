/*
 * Supplies Solitaire's default preference values, answering the listed keys and sending the rest
 * to GameDefaultPreferences.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class SolitaireDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        // config_key_timed and config_key_savescore both match the base false; only the four
        // keySendSeedSolitaire flags differ from it.
        return when (key) {
            "config_key_timed" -> false
            "config_key_savescore" -> false
            "keySendSeedSolitaire11" -> true
            "keySendSeedSolitaire13" -> true
            "keySendSeedSolitaire21" -> true
            "keySendSeedSolitaire23" -> true
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // keyAdICountNewGameSolitaire yields 3 and keyAdICountGameOverSolitaire yields 1; these
        // names are the defaults of the placement keys in defaultString.
        return when (key) {
            "keyAdICountGameOverSolitaire" -> 1
            "keyAdICountNewGameSolitaire" -> 3
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberSolitaire).toLong()
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // keyDeckDifficulty "6" and config_key_draw "1" replace the base catch-all "0";
        // configKeyDifficulty repeats the base "1".
        return when (key) {
            "configKeyDifficulty" -> "1"
            "keyDeckDifficulty" -> "6"
            "config_key_draw" -> "1"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverSolitaire"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameSolitaire"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefSolitaire)
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdSolitaire)
            else -> super.defaultString(key)
        }
    }
}
