/*
 * Holds the fixed key strings of the program as compile-time constants on a companion object, so
 * callers read them as ConfigKeys.NAME without an instance. Blank lines group related keys, and
 * the groups are not linked to each other. One function, getShopAcquiredKey, builds keys at run
 * time by appending an item id to a fixed prefix. Nothing here keeps state or reads storage. The
 * strings only matter where other code compares or looks up by them, so each value must stay
 * exactly as written.
 */
package ru.belnotra.atlas.android.configuration

/**
 * Declared open, so it can be subclassed; inside a subclass body the companion constants are in
 * scope without the ConfigKeys qualifier. The class has no instance members, so creating an
 * instance gives nothing the companion does not.
 */
open class ConfigKeys {
    /**
     * Every const val here is a String known at compile time, and Kotlin inlines it into each
     * caller. A changed value therefore reaches a caller only when that caller is recompiled.
     */
    companion object {
        /**
         * The values mix snake case, camel case and bare words. Comparison by string is exact and
         * case-sensitive, so no value can be reformatted to match the others without becoming a
         * different key.
         */
        const val GAME_SELECT = "configuration_key_game_select"
        const val RECENT_CHANGES = "configuration_key_recent_changes"

        /**
         * No two constants in this object share a value. A new key needs a string not already used
         * here, or two names would refer to the same entry.
         */
        const val PERSON_ID = "keyPersonId"
        const val SHOP_POINTS = "keyShopPoints"
        const val SHOP_POINTS_MIGRATION = "keyShopPointsMigration"

        /**
         * The general seed key comes first, then variants whose values add a game name and two
         * digits. These same digits appear in the constant name, so a new variant needs the name
         * and the value written to match.
         */
        const val G_KEY_SEND_SEED = "keySendSeed"
        const val G_KEY_SEND_SEED_FREECELL10 = "keySendSeedFreeCell10"
        const val G_KEY_SEND_SEED_PYRAMID00 = "keySendSeedPyramid00"
        const val G_KEY_SEND_SEED_PYRAMID10 = "keySendSeedPyramid10"
        const val G_KEY_SEND_SEED_SOLITAIRE11 = "keySendSeedSolitaire11"
        const val G_KEY_SEND_SEED_SOLITAIRE13 = "keySendSeedSolitaire13"
        const val G_KEY_SEND_SEED_SOLITAIRE21 = "keySendSeedSolitaire21"
        const val G_KEY_SEND_SEED_SOLITAIRE23 = "keySendSeedSolitaire23"
        const val G_KEY_SEND_SEED_SPIDER00 = "keySendSeedSpider00"
        const val G_KEY_SEND_SEED_SPIDER10 = "keySendSeedSpider10"
        const val G_KEY_SEND_SEED_SPIDER20 = "keySendSeedSpider20"

        /**
         * This group and the next two list the same eight games in the same order: Durak,
         * FreeCell, Kozel, Nine, Pyramid, Solitaire, Spider and Thousand. Each group differs only
         * in the middle word, EndRound, GameOver or NewGame.
         */
        const val G_KEY_ADI_COUNT_END_ROUND_DURAK = "keyAdICountEndRoundDurak"
        const val G_KEY_ADI_COUNT_END_ROUND_FREECELL = "keyAdICountEndRoundFreeCell"
        const val G_KEY_ADI_COUNT_END_ROUND_KOZEL = "keyAdICountEndRoundKozel"
        const val G_KEY_ADI_COUNT_END_ROUND_NINE = "keyAdICountEndRoundNine"
        const val G_KEY_ADI_COUNT_END_ROUND_PYRAMID = "keyAdICountEndRoundPyramid"
        const val G_KEY_ADI_COUNT_END_ROUND_SOLITAIRE = "keyAdICountEndRoundSolitaire"
        const val G_KEY_ADI_COUNT_END_ROUND_SPIDER = "keyAdICountEndRoundSpider"
        const val G_KEY_ADI_COUNT_END_ROUND_THOUSAND = "keyAdICountEndRoundThousand"

        const val G_KEY_ADI_COUNT_GAME_OVER_DURAK = "keyAdICountGameOverDurak"
        const val G_KEY_ADI_COUNT_GAME_OVER_FREECELL = "keyAdICountGameOverFreeCell"
        const val G_KEY_ADI_COUNT_GAME_OVER_KOZEL = "keyAdICountGameOverKozel"
        const val G_KEY_ADI_COUNT_GAME_OVER_NINE = "keyAdICountGameOverNine"
        const val G_KEY_ADI_COUNT_GAME_OVER_PYRAMID = "keyAdICountGameOverPyramid"
        const val G_KEY_ADI_COUNT_GAME_OVER_SOLITAIRE = "keyAdICountGameOverSolitaire"
        const val G_KEY_ADI_COUNT_GAME_OVER_SPIDER = "keyAdICountGameOverSpider"
        const val G_KEY_ADI_COUNT_GAME_OVER_THOUSAND = "keyAdICountGameOverThousand"

        const val G_KEY_ADI_COUNT_NEW_GAME_DURAK = "keyAdICountNewGameDurak"
        const val G_KEY_ADI_COUNT_NEW_GAME_FREECELL = "keyAdICountNewGameFreeCell"
        const val G_KEY_ADI_COUNT_NEW_GAME_KOZEL = "keyAdICountNewGameKozel"
        const val G_KEY_ADI_COUNT_NEW_GAME_NINE = "keyAdICountNewGameNine"
        const val G_KEY_ADI_COUNT_NEW_GAME_PYRAMID = "keyAdICountNewGamePyramid"
        const val G_KEY_ADI_COUNT_NEW_GAME_SOLITAIRE = "keyAdICountNewGameSolitaire"
        const val G_KEY_ADI_COUNT_NEW_GAME_SPIDER = "keyAdICountNewGameSpider"
        const val G_KEY_ADI_COUNT_NEW_GAME_THOUSAND = "keyAdICountNewGameThousand"

        /**
         * The three values in this group share the prefix key and differ by what follows it.
         */
        const val G_KEY_AD_ENABLED = "keyAdEnabled"
        const val G_KEY_ADMOB_BANNER_ENABLED = "keyAdMobBannerEnabled"
        const val G_KEY_ADMOB_INTERSTITIAL_ENABLED = "keyAdMobInterstitialEnabled"

        const val HISTORY_VERSIONS = "config_key_history_versions"

        const val GAME_OPTIONS_DIFFICULTY = "configKeyDifficulty"

        const val GAME_OPTIONS_HINTS = "configKeyHints"
        const val GAME_OPTIONS_ILLUMINATION_MOVES = "configKeyIlluminationMoves"
        const val GAME_OPTIONS_SORTED_CARDS = "configKeySortedCards"
        const val GAME_OPTIONS_DRAW = "config_key_draw"
        const val GAME_OPTIONS_SAVE_SCORE = "config_key_savescore"
        const val GAME_OPTIONS_CREDIT = "config_key_credit"
        const val GAME_OPTIONS_CONTRACTS = "config_key_game_options_contracts"
        const val GAME_OPTIONS_AUTO_MOVE = "config_key_auto_move"
        const val GAME_OPTIONS_SINGLE_MOVE = "config_key_durak_single_move"
        const val GAME_OPTIONS_DURAK_TRANSLATED = "config_key_durak_translated"
        const val GAME_OPTIONS_DURAK_LEARN = "config_key_durak_learn"

        const val GAME_OPTIONS_PLAYER_SIZE = "config_key_player_size"
        const val GAME_OPTIONS_TIMED = "config_key_timed"

        /**
         * These values are bare words with no key or config prefix, so a search for those prefixes
         * misses them; the same holds for lefthanded and vibrate further down.
         */
        const val GAME_OPTIONS_DURAK_TRANSLATED2 = "translated2"
        const val GAME_OPTIONS_DEAL_EQUALLY = "dealEqually"
        const val GAME_OPTIONS_UNRESTRICTED_DEAL = "unrestrictedDeal"
        const val GAME_OPTIONS_PAUSE_ROUND_FINISH = "pauseRoundFin"
        const val GAME_OPTIONS_DIALOG_TRICK_FINISH = "config_key_dialog_trick_finish"
        const val GAME_OPTIONS_DURAK_FIRST_5_CARDS = "config_key_durak_first_5_cards"

        /**
         * The values here start with the lowercase prefix key, even though the constant names
         * start with GAME_OPTIONS like the config_key values above.
         */
        const val GAME_OPTIONS_LAST_DATE_BY_SEED = "keyLastDateBySeed"
        const val GAME_OPTIONS_SEED_INDEX = "keySeedIndex"
        const val GAME_OPTIONS_SEED_ARRAY = "keySeedArray"
        const val GAME_OPTIONS_DECK_DIFFICULTY = "keyDeckDifficulty"
        /**
         * STATISTIC_MIGRATION ends in V2 in its value while its constant name carries no version,
         * so the name alone does not show which string is in use.
         */
        const val IPREFERENCES_MIGRATION = "keyIPreferencesMigration"
        const val STATISTIC_MIGRATION = "keyStatisticMigrationV2"
        const val KEY_VARIANT_STATS = "keyVariantStats"
        const val UPDATE_FROM_CLOUD = "keyUpdateFromCloud"

        const val GAME_OPTIONS = "config_key_game_options"
        const val GAME_OPTIONS_ADDITIONALLY = "config_key_game_options_additionally"

        /**
         * APPEARANCE_DECKS has a value built from different words than its constant name. Code
         * that refers to the constant gets that value regardless of the name.
         */
        const val APPEARANCE = "config_key_appearance"
        const val APPEARANCE_THEMES = "config_key_themes"
        const val APPEARANCE_BACKGROUNDS = "config_key_backgrounds_game"
        const val APPEARANCE_DECKS = "config_key_atlas_market_decks"

        const val APPEARANCE_SIZE_DECK = "config_key_size_deck"
        const val APPEARANCE_ADDITIONALLY = "config_key_appearance_additionally"
        const val APPEARANCE_ORIENTATION = "config_key_orientation"
        const val APPEARANCE_FULL_SCREEN = "config_key_full_screen"
        const val APPEARANCE_ECO = "configKeyECOMode"
        const val APPEARANCE_LAND_AB_START = "configKeyLandActionBarStart"
        const val APPEARANCE_LEFTHANDED = "lefthanded"
        const val APPEARANCE_ANIM_MOVE = "config_key_anim_move"
        const val APPEARANCE_ANIM_DEALING = "config_key_anim_dealing"
        const val APPEARANCE_NEW_LAYOUT_DIALOG_BUTTON = "configKeyNewLayoutDialogButton"

        const val PROFILES_AVATAR_ENABLED = "config_key_profile_avatar_enabled"
        const val PROFILES_NAME = "config_key_profile_name"
        const val PROFILES_PHOTO = "config_key_profile_photo"

        const val CHAT = "configKeyChat"
        const val CHAT_ADDITIONALLY = "configKeyChatAdditionally"
        const val CHAT_NOTIFICATION = "configKeyChatNotification"
        const val CHAT_NOTIFICATION_SOUND = "configKeyChatNotificationSound"
        const val CHAT_NOTIFICATION_VIBRATE = "configKeyChatNotificationVibrate"
        const val CHAT_MESSAGE_LEVEL = "config_key_chat_message_level"

        const val ACHIEVEMENT = "config_key_achievement"
        const val ACHIEVEMENT_DELTA = "config_key_achievement_delta"

        const val STATISTIC = "config_key_statistic"

        const val ABOUT = "configKeyAbout"
        const val ABOUT_TEXT = "configKeyAboutText"

        const val PRIVACY = "configKeyPrivacy"
        const val PRIVACY_DIALOG = "configKeyPrivacyDialog"
        const val GMS_SIGN_IN_DISABLED = "configKeyGmsSignInDisabled"

        /**
         * Unlike the other key-prefixed values, this one starts with a capital K. Because matching
         * is case-sensitive, keyPlayerNameFromSN would be a separate key.
         */
        const val PROFILE_PLAYER_NAME_FROM_SN = "KeyPlayerNameFromSN"

        const val OTHER = "config_key_other"
        const val OTHER_ADDITIONALLY = "config_key_other_additionally"
        const val OTHER_MOVE_BY_CLICK_ONLY = "config_key_move_by_click_only"
        const val OTHER_MOVE_BY_TAPPING = "config_key_move_by_tapping"
        const val OTHER_VIBRATE = "vibrate"
        const val OTHER_BACK_BUTTON_UNDO = "config_key_back_button_undo"
        const val OTHER_KEEP_SCREEN_ON = "config_key_keep_screen_on"
        const val OTHER_SCROLLED_PAGER = "config_key_scrolled_pager"
        const val OTHER_JEDI = "config_key_jedi"
        const val OTHER_LOCALE = "config_key_locale"
        const val OTHER_SOUND = "keySound"
        const val OTHER_CARD_SOUND = "keySoundCard"

        const val FLAG_DIALOG_END_GAME_EXIT = "configKeyFlagDialogEndGameExit"

        const val CONNECTION_TECHNOLOGY = "config_key_connection_technology"

        /**
         * The five SHOP constants in this group share the config_key_ prefix with the names in
         * their values.
         */
        const val SHOP_DESIGN_DECK_FROM_MARKET = "config_key_design_deck_from_market"
        const val SHOP_DESIGN_BGGAME_FROM_MARKET = "config_key_design_bggame_from_market"
        const val SHOP_NAME_REF_DECK_FROM_MARKET = "config_key_name_ref_deck_from_market"
        const val SHOP_NAME_REF_BGGAME_FROM_MARKET = "config_key_name_ref_bggame_from_market"
        const val SHOP_ID_BGGAME_FROM_MARKET = "config_key_id_bggame_from_market"

        /**
         * Ends in an underscore and is a prefix, not a whole key. It is meant to be joined with an
         * item id through getShopAcquiredKey.
         */
        const val SHOP_ACQUIRED_ITEM_ID = "config_key_shop_acquired_item_id_"

        /**
         * Joins SHOP_ACQUIRED_ITEM_ID and contentId with no separator beyond the prefix's trailing
         * underscore. For example, contentId "deck7" yields
         * "config_key_shop_acquired_item_id_deck7". The prefix is fixed, so two calls return equal
         * keys only when their ids are equal. A new String is built on every call.
         */
        fun getShopAcquiredKey(contentId: String): String {
            return "${SHOP_ACQUIRED_ITEM_ID}$contentId"
        }

        /**
         * This value is camel case with the key prefix, like the PERSON_ID and SHOP_POINTS group
         * near the top.
         */
        const val MIN_MP_APP_VERSION_CODE = "keyMinMpAppVersionCode"
    }
}
