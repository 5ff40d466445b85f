/*
 * Supplies Durak's default preference values: each override answers its own keys and passes all
 * others to GameDefaultPreferences, whose catch-all branches return false, 0 or "0".
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class DurakDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        return when (key) {
            "config_key_durak_translated" -> false
            "dealEqually" -> false
            "config_key_durak_learn" -> false
            "translated2" -> true
            "config_key_durak_first_5_cards" -> false
            "config_key_durak_single_move" -> true
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // The background number is read from an integer resource on every call and widened to
        // Long.
        return when (key) {
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberDurak).toLong()
            "keyAdICountGameOverDurak" -> 4
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // The placement key's default is itself a key name, "keyAdICountGameOverDurak", which
        // defaultLong resolves to 4, so the two spellings must stay identical.
        return when (key) {
            "config_key_player_size" -> "2"
            "configKeySortedCards" -> "0"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefDurak)
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverDurak"
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdDurak)
            else -> super.defaultString(key)
        }
    }
}
