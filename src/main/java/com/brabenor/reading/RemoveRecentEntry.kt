/*
 * Adapts removeRecent to a single-argument Entry callback by binding the recent id list, the
 * read-date map and the preferences it passes on each call.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class RemoveRecentEntry(
    private val recentIds: MutableState<List<String>>,
    private val readDates: MutableState<Map<String, Long>>,
    private val preferences: SharedPreferences
) : (Entry) -> Unit {
    override fun invoke(entry: Entry) {
        removeRecent(recentIds, readDates, preferences, entry)
    }
}
