package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PortableAttachmentContent(
    private val portable: PortableOffline,
    private val openBook: BookManifest,
    private val offlineCache: OfflineCache,
    private val portableRevision: MutableIntState,
    private val language: MutableState<String>,
    private val offline: State<OfflineState>,
    private val downloadedBook: BookManifest?,
) {

    @Composable
    operator fun invoke(block: Block) {
        // revision carries the portable revision, so bumping it recomposes the attachment. The
        // fallback builds a CachedAttachmentBlock for the same block and invokes it immediately.
        PortableAttachment(
            block = block,
            portable = portable,
            locale = openBook.locale,
            revision = portableRevision.intValue,
            language = language.value,
            offlineCache = offlineCache,
            fallback = { CachedAttachmentBlock(block, offlineCache, openBook, offline, language, downloadedBook).invoke() },
        )
    }
}
