package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * An attachment card backed by the offline cache: a tap opens the saved copy, or saves the file
 * when there is none. Files are cached by URL, so offlineBookId (the downloaded book the block
 * belongs to) does not change the lookup.
 */
@Composable
fun CachedAttachment(
    block: Block,
    offlineCache: OfflineCache,
    offlineState: OfflineState,
    language: String,
    offlineBookId: String? = null,
) {
    val context = LocalContext.current
    val title = block.text.ifBlank { block.description }.ifBlank { block.url.substringAfterLast('/') }
    // The file check reruns when the bytes used change, which every finished download does.
    val cached = remember(block.url, offlineState.bytes) { offlineCache.cachedFile(block.url) != null }
    val progress = offlineState.progress?.takeIf { offlineState.busy && offlineState.resultId == block.url }
    ReaderCard(
        onClick = {
            if (cached) {
                openCachedReaderResource(context, block.url, offlineCache, offlineState, language)
            } else if (!offlineState.busy) {
                offlineCache.downloadEntry(Entry(block.url, block.url, title), listOf(OfflineResource(block.url, title)))
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(ReaderGlyph.Download.icon, null)
            Column(Modifier.weight(1f)) {
                Text(
                    when {
                        progress != null -> OfflineText.SAVING.inLanguage(language, progress.first, progress.second)
                        cached -> OfflineText.SAVED.inLanguage(language)
                        else -> OfflineText.SAVE.inLanguage(language)
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(title, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
