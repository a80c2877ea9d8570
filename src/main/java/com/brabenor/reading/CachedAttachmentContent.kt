/*
 * Binds the offline cache, offline state and language once so that callers can render any block's
 * cached attachment by passing only the block. offlineBookId is left at its default.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class CachedAttachmentContent(
    private val offlineCache: OfflineCache,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>,
) {

    @Composable
    operator fun invoke(block: Block) {
        CachedAttachment(
            block = block,
            offlineCache = offlineCache,
            offlineState = offline.value,
            language = language.value,
        )
    }
}
