package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Below an article: "read the book" when the entry comes with a book, the book error for this
 * entry, and the offline download of the article's files once the article has loaded.
 */
@Composable
internal fun ArticleRelatedSection(
    selected: Entry,
    session: ReadingSession,
    language: String,
    portable: PortableOffline,
    cache: OfflineCache,
    offlineState: State<OfflineState>,
    book: BookManifest?,
    resources: List<OfflineResource>,
    originalError: Boolean,
    bookLoading: Boolean,
    onBookRequested: () -> Unit,
    bookError: MutableState<String?>,
) {
    val context = LocalContext.current
    val bookId = offlineBookId(selected)
    val remote = produceState<LoadedArticle?>(null, bookId, selected) { produceArticleState(bookId, context, selected, portable) }
    LaunchedEffect(remote.value) { refreshPackUsageIfLoaded(cache, remote) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (book != null) {
            OutlinedButton(onClick = onBookRequested, enabled = !bookLoading) {
                Text(BookText.READ_BOOK.inLanguage(language))
            }
            if (bookLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        if (bookError.value == selected.id) Text(BookText.CHAPTER_ERROR.inLanguage(language))
        // This is what BookPanelContent draws for an entry without a book.
        if (!originalError) OfflineDownload(selected, resources, cache, offlineState.value, language, remote.value?.source)
    }
}
