package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Opens the selected entry's book: the installed pack's manifest first, else the server's, else
 * the downloaded one. On success the book becomes the session's active book (none for the
 * downloaded one) and opens at its saved chapter; a missing manifest or a failure marks the entry
 * in bookErrorId. bookLoading is true while this runs.
 */
internal fun startBook(
    scope: CoroutineScope,
    bookRequest: MutableIntState,
    language: MutableState<String>,
    bookLoading: MutableState<Boolean>,
    bookErrorId: MutableState<String?>,
    offlineCache: OfflineCache,
    preferences: SharedPreferences,
    session: ReadingSession,
    portable: PortableOffline,
    selectedId: MutableState<String?>,
    selectedChapter: MutableState<String?>,
    openBookId: MutableState<String?>,
    selected: Entry,
) {
    scope.launch {
        bookLoading.value = true
        try {
            val manifest = try {
                withContext(Dispatchers.IO) {
                    offlineBookId(selected)?.let { bookId ->
                        loadPortableManifest(selected, portable, bookId) ?: loadManifest(bookId, selected)
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                null
            }
            // Without a pack or the server, a downloaded book opens from the offline cache: with no
            // active book in the session, the app reads it as the downloaded one.
            val book = manifest ?: offlineBookId(selected)?.let { offlineCache.state.value.books[it]?.manifest }
            if (book == null) {
                bookErrorId.value = selected.id
            } else {
                session.activeBook = manifest
                selectedChapter.value = preferences.getString("book-chapter:${book.id}", null)
                openBookId.value = book.id
                bookErrorId.value = null
            }
        } finally {
            bookLoading.value = false
        }
    }
}
