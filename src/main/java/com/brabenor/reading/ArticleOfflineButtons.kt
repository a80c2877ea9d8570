/*
 * Decides whether an entry is already available offline, then shows either a saved label or a save
 * button. Book entries count as saved through an installed pack or the offline state's books set.
 * Other entries count as saved through the articles set, checked under both their locale and their
 * reading locale. Saving loads the article on the IO dispatcher and stores it in the offline
 * cache, and the button stays disabled until that finishes.
 */
package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Above an article: a marker once it is saved offline, else a button that saves it. A book entry
 * counts as saved when the book is downloaded or its pack installed; its download lives in the
 * book panel, so it gets no button here.
 */
@Composable
fun ArticleOfflineButtons(
    portable: PortableOffline,
    entry: Entry,
    offlineCache: OfflineCache,
    portableRevision: MutableIntState,
    language: MutableState<String>,
    state: State<OfflineState>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var saving by remember { mutableStateOf(false) }
    val bookId = offlineBookId(entry)
    // Remembered per book id and portableRevision, so incrementing that counter makes the pack
    // lookup run again.
    val packed = remember(bookId, portableRevision.intValue) { findBookPack(bookId, entry, portable) != null }
    val saved = if (bookId != null) {
        packed || bookId in state.value.books
    } else {
        // Article keys have the form "locale:id"; e.g. locale en, readingLocale ja and id 7 check
        // "en:7" and "ja:7".
        listOf(entry.locale, entry.readingLocale).any { "$it:${entry.id}" in state.value.articles }
    }
    if (saved) {
        Text(
            if (bookId == null) UiText.OFFLINE_ARTICLE.inLanguage(language.value) else OfflineText.SAVED.inLanguage(language.value),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    } else if (bookId == null) {
        OutlinedButton(
            onClick = {
                saving = true
                scope.launch {
                    // A null result from load skips storeArticle, so nothing is cached and the
                    // button comes back for another try.
                    withContext(Dispatchers.IO) { ReaderArticleContent.load(context, entry, portable, true) }
                        ?.let { offlineCache.storeArticle(it) }
                    saving = false
                }
            },
            enabled = !saving,
        ) { Text(OfflineText.SAVE.inLanguage(language.value)) }
    }
}
