/*
 * Supplies FreeCell's default preference values, falling back to GameDefaultPreferences for any
 * key not matched here.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class FreeCellDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        // configKeyIlluminationMoves is false here, overriding the base default of true.
        return when (key) {
            "configKeyIlluminationMoves" -> false
            "keySendSeedFreeCell10" -> true
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // Each count key here is named by a placement default in defaultString; for example,
        // keyPlacementInterstitialNewGame gives "keyAdICountNewGameFreeCell", which resolves here
        // to 3.
        return when (key) {
            "keyAdICountNewGameFreeCell" -> 3
            "keyAdICountGameOverFreeCell" -> 1
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberFreeCell).toLong()
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // The background name and id come from string resources read on each call.
        return when (key) {
            "keyDeckDifficulty" -> "4"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverFreeCell"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameFreeCell"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefFreeCell)
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdFreeCell)
            else -> super.defaultString(key)
        }
    }
}
