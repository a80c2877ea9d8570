/*
 * Renders the reading panel for one selected entry and is invoked as a composable. A null bookId
 * shows the plain offline download for the entry. Otherwise the book is looked up in the offline
 * state. A start button with a progress bar appears when neither a downloaded copy nor a portable
 * manifest exists, followed by an optional error line and a BookDownloadPanel. The MutableState
 * holders are owned by the caller and are read during composition, so changes to them recompose
 * this panel. startBook receives the same holders and writes its loading, error and selection
 * results back into them.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class BookPanelContent(
    private val bookId: String?,
    private val selected: Entry,
    private val resources: List<OfflineResource>,
    private val offlineCache: OfflineCache,
    private val preferences: SharedPreferences,
    private val portableBook: BookManifest?,
    private val language: MutableState<String>,
    private val scope: CoroutineScope,
    private val portable: PortableOffline,
    private val selectedId: MutableState<String?>,
    private val selectedChapter: MutableState<String?>,
    private val session: ReadingSession,
    private val openBookId: MutableState<String?>,
    private val offline: State<OfflineState>,
    private val remote: State<LoadedArticle?>,
    private val bookLoading: MutableState<Boolean>,
    private val bookRequest: MutableIntState,
    private val bookErrorId: MutableState<String?>,
    private val selectedPack: State<InstalledPack?>,
) {

    @Composable
    operator fun invoke() {
        // With no book id the entry is treated as a single article, and the loaded remote
        // article's source is passed when there is one.
        if (bookId == null) {
            OfflineDownload(
                selected,
                resources,
                offlineCache,
                offline.value,
                language.value,
                remote.value?.source,
            )
        } else {
            // Null when the book has not been downloaded into the offline state.
            val book = offline.value.books[bookId]
            // The running offline operation belongs to this book only if its result id carries the
            // book prefix, e.g. bookId "b7" matches resultId "book:b7".
            val isCurrentBook = offline.value.resultId == "book:$bookId"
            // Null when no chapter has been saved for this book, which later turns hasSavedChapter
            // false.
            val currentChapterId = preferences.getString("book-chapter:$bookId", null)
            // The start button appears only when the book has no downloaded copy and no portable
            // manifest.
            if (book == null && portableBook == null) {
                // Remembered so that recompositions reuse the same lambda until one of the listed
                // keys changes.
                val onStartBook = remember(language, scope, portable, offlineCache, selectedId, preferences, selectedChapter, session, openBookId, selected) {
                    { startBook(
                        scope,
                        bookRequest,
                        language,
                        bookLoading,
                        bookErrorId,
                        offlineCache,
                        preferences,
                        session,
                        portable,
                        selectedId,
                        selectedChapter,
                        openBookId,
                        selected,
                    ) }
                }
                // Disabled while bookLoading is true, so a second tap cannot start another
                // load while one runs.
                OutlinedButton(
                    onClick = onStartBook,
                    enabled = !bookLoading.value,
                ) { with(ReadButtonLabel(language)) { invoke() } }
                // Shown only while a load started by the button is running.
                if (bookLoading.value) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // Compared against the selected entry, so an error recorded for another entry is not
            // shown here.
            if (bookErrorId.value == selected.id) {
                Text(
                    BookText.CHAPTER_ERROR.inLanguage(language.value),
                )
            }
            // The portable manifest wins over the downloaded one, and the count is null when
            // neither exists.
            val totalChapters = (portableBook ?: book?.manifest)?.chapters?.size
            // Progress is reported only for this book while it is busy, and a missing pair becomes
            // (0 to 0) rather than null. For any other book or idle state it is null.
            val downloadProgress = if (isCurrentBook && offline.value.busy) {
                offline.value.progress ?: (0 to 0)
            } else {
                null
            }
            // True for any busy offline work or a pending choice save, not just work on this book.
            val isDownloading = offline.value.busy || offline.value.savingChoice
            // The installed pack's size takes priority over the downloaded book's size.
            val bookBytes = selectedPack.value?.bytes ?: book?.bytes
            // Falls back to "zh" whenever there is no portable manifest, even if the book is
            // downloaded.
            val bookLanguage = portableBook?.locale ?: "zh"
            val hasSavedChapter = currentChapterId != null
            // Failed files count as an update only when the current offline result is this book.
            val isUpdating = isCurrentBook && offline.value.failedFiles > 0
            val toggleBookDownload = remember(offlineCache, bookId) { { offlineCache.downloadBook(bookId) } }
            // Built with the same keys as the start button's lambda and passed as the panel's
            // trailing action.
            val onStartBook = remember(language, scope, portable, offlineCache, selectedId, preferences, selectedChapter, session, openBookId, selected) {
                { startBook(
                    scope,
                    bookRequest,
                    language,
                    bookLoading,
                    bookErrorId,
                    offlineCache,
                    preferences,
                    session,
                    portable,
                    selectedId,
                    selectedChapter,
                    openBookId,
                    selected,
                ) }
            }
            BookDownloadPanel(
                language = language.value,
                totalChapters = totalChapters,
                progress = downloadProgress,
                downloading = isDownloading,
                bytes = bookBytes,
                sourceLanguage = bookLanguage,
                hasSavedChapter = hasSavedChapter,
                hasFailures = isUpdating,
                onToggleDownload = toggleBookDownload,
            ) { onStartBook() }
        }
    }
}
