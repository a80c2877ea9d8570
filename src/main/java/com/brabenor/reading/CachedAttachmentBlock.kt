/*
 * Binds one block to its open book so that CachedAttachment can be invoked with no arguments. Each
 * invoke reads the current offline state and language. It forwards the open book's id only when a
 * downloaded manifest is present.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class CachedAttachmentBlock(
    private val block: Block,
    private val offlineCache: OfflineCache,
    private val openBook: BookManifest,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>,
    private val downloadedBook: BookManifest?,
) {

    @Composable
    operator fun invoke() {
        CachedAttachment(
            block = block,
            offlineCache = offlineCache,
            offlineState = offline.value,
            language = language.value,
            // The book id is only passed once the book has been downloaded
            offlineBookId = downloadedBook?.let { openBook.id },
        )
    }
}
