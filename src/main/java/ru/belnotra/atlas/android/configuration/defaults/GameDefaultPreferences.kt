/*
 * Holds the base table of default preference values for the per-game subclasses, which override
 * defaultBool, defaultLong and defaultString, match their own keys first and call super for the
 * rest. Unknown keys never fail: they get false, 0 or "0", so listed entries equal to those values
 * change nothing.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context

open class GameDefaultPreferences(context : Context) : DefaultValues() {
    /**
     * Captured at construction; subclasses read their per-game background defaults through it.
     */
    protected val res = context.resources

    override fun defaultBool(key : String) : Boolean {
        // Keys listed as true get that value only from this branch; dropping a false entry would
        // change nothing, since else also returns false.
        return when (key) {
            "config_key_move_by_tapping" -> true
            "configKeyChatNotification" -> true
            "configKeyChatNotificationSound" -> true
            "configKeyChatNotificationVibrate" -> true
            "KeyPlayerNameFromSN" -> true
            "configKeyIlluminationMoves" -> true
            "config_key_auto_move" -> true
            "config_key_keep_screen_on" -> true
            "config_key_scrolled_pager" -> true
            "keySoundCard" -> true

            "config_key_move_by_click_only" -> false
            "config_key_full_screen" -> false
            "lefthanded" -> false
            "keySound" -> false
            "vibrate" -> false
            "config_key_dialog_trick_finish" -> false
            "pauseRoundFin" -> false
            "config_key_back_button_undo" -> false

            else -> false
        }
    }

    override fun defaultLong(key : String) : Long {
        return when (key) {
            "config_key_design_deck_from_market" -> 0
            "config_key_design_bggame_from_market" -> 8

            else -> 0
        }
    }

    override fun defaultString(key : String) : String {
        // Values are strings even when numeric, such as "1.0" and "325".
        return when (key) {
            "configKeyDifficulty" -> "1"
            "config_key_orientation" -> "3"
            "config_key_size_deck" -> "1.0"
            "config_key_anim_move" -> "325"
            "config_key_name_ref_bggame_from_market" -> "atlas_market_background_name_b8"
            "config_key_name_ref_deck_from_market" -> "atlas_market_deck_name_d0"
            "config_key_anim_dealing" -> "0"
            "config_key_id_bggame_from_market" -> "bg_game_full_rotatable_0"

            else -> "0"
        }
    }

    override fun defaultLongArray(key : String) : LongArray? {
        // keySeedArray explicitly has no default array; other keys are answered by DefaultValues.
        return when (key) {
            "keySeedArray" -> null

            else -> super.defaultLongArray(key)
        }
    }
}
