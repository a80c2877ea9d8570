/*
 * Renders the book's attachments and, when the offline state lists the book, one status line under
 * them. The attachment renderer is built once per readingBook and downloadedBook pair. The
 * changing inputs (portable revision, language, offline state) are passed in as state holders
 * rather than plain values, so they need not be remember keys.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The last item of a chapter: the book's files through PortableAttachmentContent, then whether the
 * book is saved offline, with its size when known.
 */
@Composable
internal fun ChapterFooter(
    portable: PortableOffline,
    readingBook: BookManifest,
    offlineCache: OfflineCache,
    portableRevision: MutableIntState,
    language: MutableState<String>,
    offline: State<OfflineState>,
    downloadedBook: BookManifest?,
) {
    // Keyed only on the two manifests, so a new reading book or a different downloaded copy builds
    // a fresh renderer, while changes inside the state holders reuse it.
    val attachment = remember(readingBook, downloadedBook) {
        PortableAttachmentContent(portable, readingBook, offlineCache, portableRevision, language, offline, downloadedBook)
    }
    Column {
        readingBook.attachments.forEach { attachment(it) }
        // Reading offline.value here recomposes the footer when the offline state changes; a book
        // id absent from books ends the Column after the attachments, so no status line appears.
        val saved = offline.value.books[readingBook.id] ?: return@Column
        val status = localized(
            language.value,
            "本书已离线保存",
            "This book is saved offline",
            "この本はオフラインに保存済みです",
            "이 책은 오프라인에 저장되어 있습니다",
            "บันทึกหนังสือเล่มนี้ไว้อ่านออฟไลน์แล้ว",
            "Sách này đã được lưu ngoại tuyến",
            "Buku ini tersimpan secara luring",
        )
        // A null bytes value drops out of listOfNotNull, leaving the status alone; with a size,
        // the two parts are joined by a spaced dot.
        Text(
            listOfNotNull(status, saved.bytes?.let(::bookSizeText)).joinToString("  ·  "),
            modifier = Modifier.padding(vertical = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
