/*
 * Supplies defaults for the game named Nine, passing unmatched keys to GameDefaultPreferences.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class NineDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        // Returns true, the same value the base class already gives this key.
        return when (key) {
            "configKeyIlluminationMoves" -> true
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // The background number is read from an integer resource on each call.
        return when (key) {
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberNine).toLong()
            "keyAdICountGameOverNine" -> 1
            "keyAdICountEndRoundNine" -> 0
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // The placement defaults name the count keys in defaultLong, which resolve to 1 for game
        // over and 0 for end of round; config_key_credit defaults to "100".
        return when (key) {
            "config_key_player_size" -> "3"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefNine)
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverNine"
            "keyPlacementInterstitialEndRound" -> "keyAdICountEndRoundNine"
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdNine)

            "config_key_credit" -> "100"
            else -> super.defaultString(key)
        }
    }
}
