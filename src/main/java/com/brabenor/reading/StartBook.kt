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
 * Opens the selected entry's book: the installed pack's manifest first, else the server's. On
 * success the book becomes the session's active book and opens at its saved chapter; a missing
 * manifest or a failure marks the entry in bookErrorId. bookLoading is true while this runs.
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
            if (manifest == null) {
                bookErrorId.value = selected.id
            } else {
                session.activeBook = manifest
                selectedChapter.value = preferences.getString("book-chapter:${manifest.id}", null)
                openBookId.value = manifest.id
                bookErrorId.value = null
            }
        } finally {
            bookLoading.value = false
        }
    }
}
