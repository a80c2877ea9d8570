package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** One line under an article with the storage offline content uses; nothing while none is saved. */
@Composable
fun OfflineCacheSummary(offlineCache: OfflineCache, state: State<OfflineState>, language: MutableState<String>) {
    val bytes = state.value.bytes
    if (bytes > 0) {
        Text(
            "${OfflineText.OFFLINE.inLanguage(language.value)} · ${OfflineText.STORAGE.inLanguage(language.value, bookSizeText(bytes))}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
