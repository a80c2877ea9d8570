/*
 * Installs and removes book packs from the server list held in OfflineState. Installed ids are
 * read from PortableOffline and kept until the shared portableRevision counter or the bytes used
 * change. Each button runs its action on the IO dispatcher through change, which marks that row
 * busy and disables the others. Afterwards it bumps the revision and asks OfflineCache for a
 * rescan, whose new byte total updates the storage line and reruns the installed check.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The server's book packs, each with its size and an install or remove button. A refused install
 * shows its message; after each change the portable revision is bumped and the usage recounted.
 */
@Composable
fun OfflineDownloadsScreen(
    portable: PortableOffline,
    offlineCache: OfflineCache,
    offline: State<OfflineState>,
    portableRevision: MutableIntState,
    language: String,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    // Coroutines launched from this scope are cancelled when the panel leaves the composition.
    val scope = rememberCoroutineScope()
    // Clearing the offline cache also removes packs, so a change in the bytes used reads the ids again.
    val installed = remember(portableRevision.intValue, offline.value.bytes) { portable.installedIds() }
    // This is the id of the pack being changed, or null. While it is set, that row shows a spinner
    // and every other row's button is disabled, so only one change runs at a time.
    var working by remember { mutableStateOf<String?>(null) }
    // Holds the message of the last failed change; the next change clears it when it starts.
    var error by remember { mutableStateOf<String?>(null) }
    val books = offline.value.portableBooks

    fun change(id: String, action: () -> Unit) {
        working = id
        error = null
        scope.launch {
            try {
                withContext(Dispatchers.IO) { action() }
            } catch (failure: Exception) {
                // Cancellation is rethrown so that it is not shown as an error. It also skips the
                // reset and revision bump below.
                if (failure is CancellationException) throw failure
                // A failure without a message falls back to its toString, which then gives the
                // exception class name.
                error = failure.message ?: failure.toString()
            }
            // This runs after both success and caught failure, so the row leaves its busy state
            // and the installed ids are read again.
            working = null
            portableRevision.intValue++
            offlineCache.refreshPackUsage()
        }
    }

    Column(modifier) {
        PanelHeader(OfflineText.DOWNLOADS.inLanguage(language), language, onClose)
        LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        OfflineText.STORAGE.inLanguage(language, bookSizeText(offline.value.bytes)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
                    if (books.isEmpty()) Text(OfflineText.NO_PACKS.inLanguage(language), style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Rows are keyed by locale and id, so the same pack id in two locales gets two rows.
            // The installed check below matches the id alone.
            items(books, key = { "${it.locale}/${it.id}" }) { book ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(Modifier.weight(1f)) {
                        // A blank title shows the pack id instead.
                        Text(book.title.ifBlank { book.id }, style = MaterialTheme.typography.bodyLarge)
                        // The line joins size, locale and, for an installed pack, the saved label
                        // with dots. listOfNotNull drops the label when the pack is not installed.
                        Text(
                            listOfNotNull(bookSizeText(book.bytes), book.locale, OfflineText.SAVED.inLanguage(language).takeIf { book.id in installed })
                                .joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    when {
                        working == book.id -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        book.id in installed -> OutlinedButton(onClick = { change(book.id) { portable.remove(book.id) } }, enabled = working == null) {
                            Text(OfflineText.REMOVE.inLanguage(language))
                        }
                        else -> Button(onClick = { change(book.id) { portable.install(book) } }, enabled = working == null) {
                            Text(OfflineText.INSTALL.inLanguage(language))
                        }
                    }
                }
            }
        }
    }
}
