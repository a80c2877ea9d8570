package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

val LocalMusicDockInset: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 0.dp }

@Composable
private fun rememberReadingPosition(
    preferences: SharedPreferences,
    key: String,
    legacyKey: String? = null,
    expectedLayout: ReaderLayout? = null,
    blocks: List<Block> = emptyList()
): LazyListState {
    val saved = remember(key, expectedLayout) {
        // The legacy key is read only while the current key has no saved index; saves always go to
        // the current key, so the legacy value stops being used after the first save.
        val actualKey = if (legacyKey != null && !preferences.contains("$key:index")) legacyKey else key
        val location = SavedReaderLocation(
            preferences.getInt("$actualKey:index", 0),
            preferences.getInt("$actualKey:offset", 0),
            preferences.getString("$actualKey:layout", null),
            preferences.getString("$actualKey:block", null),
            preferences.getString("$actualKey:heading", null),
            preferences.getString("$actualKey:block-text", null),
            preferences.getString("$actualKey:heading-text", null)
        )
        // Without a layout, the raw index and offset are clamped to at least zero; with one, the
        // location is migrated against the blocks first.
        expectedLayout?.restore(expectedLayout.migrate(location, blocks))
            ?: (location.index.coerceAtLeast(0) to location.offset.coerceAtLeast(0))
    }
    val state = rememberLazyListState(saved.first, saved.second)

    // Writes the position under the current key; nothing is saved while the list is empty.
    fun save(index: Int, offset: Int) {
        if (state.layoutInfo.totalItemsCount == 0) return
        // With no layout this is null, and putString with null removes the stored entries.
        val location = expectedLayout?.capture(index, offset)
        preferences.edit().putInt("$key:index", index).putInt("$key:offset", offset)
            .putString("$key:layout", location?.layout).putString("$key:block", location?.blockKey)
            .putString("$key:heading", location?.headingKey).putString("$key:block-text", location?.blockTextKey)
            .putString("$key:heading-text", location?.headingTextKey).apply()
    }

    DisposableEffect(state, key, expectedLayout) {
        // Saves the final position when the key or layout changes or the list leaves composition,
        // even if the 100 ms wait has not finished.
        onDispose { save(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    // snapshotFlow 配合 collectLatest：滚动连续触发时先等待 100ms，只保存最新一组 (index, offset)。
    LaunchedEffect(state, key, expectedLayout) {
        val positionFlow = snapshotFlow {
            // The item count is included so a count change, such as the list filling from empty,
            // emits again and triggers a save.
            Triple(
                state.firstVisibleItemIndex,
                state.firstVisibleItemScrollOffset,
                state.layoutInfo.totalItemsCount
            )
        }
        positionFlow.collectLatest { (index, offset, _) ->
            delay(100)
            save(index, offset)
        }
    }
    return state
}
