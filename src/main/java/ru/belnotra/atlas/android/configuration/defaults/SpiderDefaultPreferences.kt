/*
 * Supplies Spider's default preference values, falling back to GameDefaultPreferences for
 * unmatched keys.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

import ru.belnotra.atlas.android.R

class SpiderDefaultPreferences(context : Context) : GameDefaultPreferences(context) {
    override fun defaultBool(key : String) : Boolean {
        // unrestrictedDeal stays false like the base catch-all; the three keySendSeedSpider flags
        // are raised to true.
        return when (key) {
            "unrestrictedDeal" -> false
            "keySendSeedSpider00" -> true
            "keySendSeedSpider10" -> true
            "keySendSeedSpider20" -> true
            else -> super.defaultBool(key)
        }
    }

    override fun defaultLong(key : String) : Long {
        // The background number comes from an integer resource; the two count keys are the targets
        // of the placement defaults below.
        return when (key) {
            "config_key_design_bggame_from_market" -> res.getInteger(R.integer.defBackgroundGameNumberSpider).toLong()
            "keyAdICountNewGameSpider" -> 3
            "keyAdICountGameOverSpider" -> 1
            else -> super.defaultLong(key)
        }
    }

    override fun defaultString(key : String) : String {
        // configKeyDifficulty "0" overrides the base "1", which makes Spider the only class here
        // that lowers it; keyDeckDifficulty is "6".
        return when (key) {
            "configKeyDifficulty" -> "0"
            "keyDeckDifficulty" -> "6"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverSpider"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameSpider"
            "config_key_name_ref_bggame_from_market" -> res.getString(R.string.defBackgroundGameNameRefSpider)
            "config_key_id_bggame_from_market" -> res.getString(R.string.defBackgroundGameIdSpider)
            else -> super.defaultString(key)
        }
    }
}
