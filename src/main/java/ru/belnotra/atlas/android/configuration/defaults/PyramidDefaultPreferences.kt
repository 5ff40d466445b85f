/*
 * Supplies Pyramid's default preference values and defers unmatched keys to
 * GameDefaultPreferences.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class PyramidDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        // Both keySendSeedPyramid flags default to true, against the base catch-all of false;
        // config_key_timed keeps the base false.
        return when (key) {
            "keySendSeedPyramid00" -> true
            "keySendSeedPyramid10" -> true
            "config_key_timed" -> false
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // A new-game count of 3 and a game-over count of 1 are the values the placement defaults
        // below point at.
        return when (key) {
            "keyAdICountNewGamePyramid" -> 3
            "keyAdICountGameOverPyramid" -> 1
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberPyramid).toLong()
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // configKeyDifficulty repeats the base "1", while keyDeckDifficulty replaces the base
        // catch-all "0" with "1".
        return when (key) {
            "configKeyDifficulty" -> "1"
            "keyDeckDifficulty" -> "1"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverPyramid"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGamePyramid"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefPyramid)
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdPyramid)
            else -> super.defaultString(key)
        }
    }
}
