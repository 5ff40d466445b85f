/*
 * Supplies Kozel's default preference values, with unmatched keys passed to
 * GameDefaultPreferences.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class KozelDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultLong(key : String) : Long {
        // keyAdICountEndRoundKozel returns 0, the same value the base catch-all would give.
        return when (key) {
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberKozel).toLong()
            "keyAdICountGameOverKozel" -> 1
            "keyAdICountEndRoundKozel" -> 0
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // Both placement keys default to count-key names that defaultLong answers: game over gives
        // 1, end of round gives 0. The player size defaults to "4".
        return when (key) {
            "config_key_player_size" -> "4"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefKozel)
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverKozel"
            "keyPlacementInterstitialEndRound" -> "keyAdICountEndRoundKozel"
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdKozel)
            else -> super.defaultString(key)
        }
    }
}
