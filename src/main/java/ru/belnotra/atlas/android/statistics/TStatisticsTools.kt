/*
 * Prepares store statistics for a game through a single edit session finished by apply. Every
 * column in TColumns.COLUMNS is set to 0 and sum_game is passed to addLong with 1, all in the
 * jsonCollectionIsUid collection.
 */
package ru.belnotra.atlas.android.statistics

import android.os.Build
import ru.belnotra.atlas.android.firebase.firestore.IStore

class TStatisticsTools {

    fun onPrepare(store: IStore, player: Int) {
        val jsonCollection = IStore.jsonCollectionIsUid
        val editStore = store.edit()
        for (column in TColumns.COLUMNS) {
            editStore.putLong(column, 0, jsonCollection)
        }
        editStore.addLong("sum_game", 1, jsonCollection)
        // Only player 0 writes the common start time, app version and device name, so calls for
        // any other player leave those fields untouched.
        if(player == 0) {
            editStore.putLong("long_time_common_start_game", System.currentTimeMillis(), jsonCollection)
            editStore.putLong("common_app_version", 15145334L, jsonCollection)
            val deviceName = Build.MANUFACTURER + " " + Build.MODEL
            editStore.putString("string_common_device_name", deviceName, jsonCollection)
        }
        editStore.apply()
    }
}
