/*
 * Writes a reading position into SharedPreferences under seven keys that share the key prefix.
 * They hold the raw index and offset plus the values layout.capture derives from them. apply()
 * queues the write without waiting for the disk.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState

/**
 * The same writes as the save() inside rememberReadingPosition: nothing while the list is empty.
 */
internal fun saveReadingPosition(
    state: LazyListState,
    layout: ReaderLayout,
    preferences: SharedPreferences,
    key: String,
    index: Int,
    offset: Int,
) {
    if (state.layoutInfo.totalItemsCount == 0) return
    val location = layout.capture(index, offset)
    preferences.edit().putInt("$key:index", index).putInt("$key:offset", offset)
        .putString("$key:layout", location.layout).putString("$key:block", location.blockKey)
        .putString("$key:heading", location.headingKey).putString("$key:block-text", location.blockTextKey)
        .putString("$key:heading-text", location.headingTextKey).apply()
}
