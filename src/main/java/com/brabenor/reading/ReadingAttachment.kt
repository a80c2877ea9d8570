/*
 * Draws one attachment block for the selected entry through PortableAttachment. It hands over the
 * portable store, the entry's locale, the revision and the language, plus a trailing lambda that
 * draws the block with CachedAttachment from the offline cache and the current offline state.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ReadingAttachment(
    private val portable: PortableOffline?,
    private val selected: Entry,
    private val offlineCache: OfflineCache,
    private val portableRevision: MutableIntState,
    private val language: MutableState<String>,
    private val offline: State<OfflineState>,
) {
    @Composable
    operator fun invoke(block: Block) {
        // Reading portableRevision here means bumping it recomposes this block.
        PortableAttachment(
            block = block,
            portable = portable,
            locale = selected.locale,
            revision = portableRevision.intValue,
            language = language.value,
            offlineCache = offlineCache,
        ) {
            CachedAttachment(
                block,
                offlineCache,
                offline.value,
                language.value,
            )
        }
    }
}
