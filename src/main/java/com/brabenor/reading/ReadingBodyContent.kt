/*
 * Shows one chapter's reading area in one of three forms. A centred progress indicator appears
 * while blocks and result are both null. An error message with a retry button appears when a
 * result exists but blocks is null. Otherwise the chapter body is shown with a footer. The retry
 * button only increments a shared counter, and the footer receives the offline and portable state
 * holders as they are.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Blocks is a plain list fixed per instance, while the other holders are read inside invoke, so
 * changes to them recompose without a new instance.
 */
internal class ReadingBodyContent(
    private val blocks: List<Block>?,
    private val chapter: BookChapter,
    private val state: LazyListState,
    private val result: State<Result<List<Block>>?>,
    private val chapterRetry: MutableIntState,
    private val language: MutableState<String>,
    private val scale: MutableFloatState,
    private val portable: PortableOffline,
    private val openBook: BookManifest,
    private val offlineCache: OfflineCache,
    private val portableRevision: MutableIntState,
    private val offline: State<OfflineState>,
    private val downloadedBook: BookManifest?
) {
    @Composable
    operator fun invoke(bodyModifier: Modifier) {
        if (blocks == null) {
            Box(
                modifier = bodyModifier
                    .fillMaxSize()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // The error shows for any non-null result, whatever it holds, because only the
                // null blocks put us in this branch.
                if (result.value == null) {
                    CircularProgressIndicator()
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(BookText.CHAPTER_ERROR.inLanguage(language.value))
                        // Remembered per chapterRetry holder so recompositions reuse one lambda;
                        // each tap raises the counter, for example from 2 to 3.
                        val onRetry = remember(chapterRetry) {
                            { chapterRetry.intValue += 1 }
                        }
                        TextButton(onClick = onRetry) { with(RetryLabel(language)) { invoke() } }
                    }
                }
            }
        } else {
            // Language and scale are unwrapped here, so a change to either recomposes the body;
            // the footer ignores its lambda parameter.
            BookChapterBody(
                titleText = chapter.title,
                blocks = blocks,
                listState = state,
                language = language.value,
                scale = scale.floatValue,
                modifier = bodyModifier,
                chapterLocale = chapter.readingLocale,
                footer = { _ ->
                    ChapterFooter(
                        portable = portable,
                        readingBook = openBook,
                        offlineCache = offlineCache,
                        portableRevision = portableRevision,
                        language = language,
                        offline = offline,
                        downloadedBook = downloadedBook
                    )
                }
            )
        }
    }
}
