package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Saves one entry's resources offline. The article text is stored as soon as it loads, so with
 * every resource saved and a loaded article (source is its URL) the entry reads as saved.
 */
@Composable
fun OfflineDownload(
    entry: Entry,
    resources: List<OfflineResource>,
    offlineCache: OfflineCache,
    state: OfflineState,
    language: String,
    source: String?,
) {
    val current = state.resultId == entry.id
    // The file checks rerun when the bytes used change, which every finished download does.
    val saved = remember(resources, state.bytes) { resources.all { offlineCache.cachedFile(it.url) != null } }
    val progress = state.progress?.takeIf { current && state.busy }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (progress != null) {
            Text(OfflineText.SAVING.inLanguage(language, progress.first, progress.second), style = MaterialTheme.typography.bodyMedium)
            LinearProgressIndicator(
                progress = { if (progress.second == 0) 0f else progress.first.toFloat() / progress.second },
                modifier = Modifier.fillMaxWidth(),
            )
        } else if (!saved) {
            OutlinedButton(onClick = { offlineCache.downloadEntry(entry, resources) }, enabled = !state.busy) {
                Text(OfflineText.SAVE.inLanguage(language))
            }
        } else if (source != null) {
            Text(
                UiText.OFFLINE_ARTICLE.inLanguage(language),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (current && !state.busy && state.failedFiles > 0) {
            Text(
                OfflineText.FAILED.inLanguage(language, state.failedFiles),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
