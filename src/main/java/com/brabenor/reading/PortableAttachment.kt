package com.brabenor.reading

import androidx.compose.runtime.Composable

/**
 * An attachment from the installed portable pack. Packs hold a book's chapter text and no files,
 * so the attachment always comes from fallback (the offline cache).
 */
@Composable
fun PortableAttachment(
    block: Block,
    portable: PortableOffline?,
    locale: String,
    revision: Int,
    language: String,
    offlineCache: OfflineCache,
    fallback: @Composable () -> Unit,
) {
    fallback()
}
