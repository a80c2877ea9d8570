/*
 * Saves the reader's scroll position to preferences when a Compose DisposableEffect is disposed.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult

internal class ReadingPositionDisposable(private val state: LazyListState, private val layout: ReaderLayout, private val preferences: SharedPreferences, private val key: String) : DisposableEffectResult {
    override fun dispose() {
        // Index and offset are read at dispose time, so the final scroll position is stored under
        // key.
        saveReadingPosition(state, layout, preferences, key, state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset)
    }
}
