package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/** Drops entry from the history and its read date, in the state and in "history" / "readDates.v1". */
fun removeRecent(
    recentIds: MutableState<List<String>>,
    readDates: MutableState<Map<String, Long>>,
    preferences: SharedPreferences,
    entry: Entry,
) {
    recentIds.value = recentIds.value.filter { it != entry.id }
    readDates.value = readDates.value - entry.id
    preferences.edit()
        .putString("history", recentIds.value.joinToString("\n"))
        .putRecordedDates("readDates.v1", readDates.value)
        .apply()
}
