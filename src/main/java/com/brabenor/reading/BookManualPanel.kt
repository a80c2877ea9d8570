package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The manual of an entry that stands for a book (targetId): the book panel (start, download,
 * read), then the chapters of the installed pack's manifest. Tapping a chapter presses the target
 * and opens the chapter through onChapterSelected; the saved chapter is highlighted.
 */
@Composable
internal fun BookManualPanel(
    targetId: String,
    currentTargetId: String,
    language: MutableState<String>,
    portable: PortableOffline,
    cache: OfflineCache,
    book: BookManifest?,
    offlineState: State<OfflineState>,
    initialChapterId: String?,
    scope: CoroutineScope,
    onTargetPressed: () -> Unit,
    onChapterSelected: (BookManifest, String) -> Unit,
    selected: Entry,
    preferences: SharedPreferences,
    session: ReadingSession,
    selectedId: MutableState<String?>,
    selectedChapter: MutableState<String?>,
    openBookId: MutableState<String?>,
    bookLoading: MutableState<Boolean>,
    bookRequest: MutableIntState,
    bookError: MutableState<String?>,
) {
    val context = LocalContext.current
    // With a book id no article loads, so remote stays null; BookPanelContent still takes it.
    val remote = produceState<LoadedArticle?>(null, targetId, selected) { produceArticleState(targetId, context, selected, portable) }
    // book is the installed pack's manifest, so it changes when a pack is installed or removed.
    val selectedPack = produceState<InstalledPack?>(null, targetId, selected, book) { producePack(targetId, selected, portable) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The resources are only read for entries without a book.
        BookPanelContent(
            targetId,
            selected,
            emptyList(),
            cache,
            preferences,
            book,
            language,
            scope,
            portable,
            selectedId,
            selectedChapter,
            session,
            openBookId,
            offlineState,
            remote,
            bookLoading,
            bookRequest,
            bookError,
            selectedPack,
        )()
        book?.let { manifest ->
            Text(BookText.BOOK_CONTENTS.inLanguage(language.value), style = MaterialTheme.typography.titleSmall)
            manifest.chapters.forEach { chapter ->
                Text(
                    chapter.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            onTargetPressed()
                            // The listed manifest becomes the active book, as startBook makes it.
                            session.activeBook = manifest
                            onChapterSelected(manifest, chapter.id)
                        }
                        .heightIn(min = 48.dp)
                        .padding(vertical = 12.dp),
                    color = if (chapter.id == initialChapterId) MaterialTheme.colorScheme.primary else Color.Unspecified,
                )
            }
        }
    }
}
