/*
 * Lays out a book chapter reader: a header bar, then either the chapter body or a table of
 * contents, a chapter navigation strip, and floating tools while the chrome is hidden. Two local
 * flags, showContents and showTypography, pick between body and contents and open the typography
 * dialog. Chrome visibility belongs to the caller: the scroll modifier, the reveal tool and the
 * back-to-top tool all report changes through onChromeChange. Picking a chapter in the contents
 * list passes the index upward and then closes the list.
 */
package com.brabenor.reading

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The caller draws the chapter text through body, which is given a fill-size modifier.
 * selectedIndex is only used with getOrNull here, so an out-of-range index falls back to
 * bookTitle.
 */
@Composable
internal fun BookChapterReaderContent(
    bookTitle: String,
    chapters: List<BookChapterLabel>,
    selectedIndex: Int,
    chapterUrl: String,
    version: String,
    readingLocale: String,
    textScale: Float,
    onTextScaleChange: (Float) -> Unit,
    language: String,
    listState: LazyListState,
    chromeHidden: Boolean,
    onChromeChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onSelectChapter: (Int) -> Unit,
    onBack: () -> Unit,
    body: @Composable (Modifier) -> Unit
) {
    // Keyed on bookTitle, so opening another book resets both flags to false; rememberSaveable
    // keeps them across configuration changes.
    var showContents by rememberSaveable(bookTitle) { mutableStateOf(false) }
    var showTypography by rememberSaveable(bookTitle) { mutableStateOf(false) }

    // Back is intercepted only while the contents list is open, where it closes the list instead
    // of leaving the screen.
    BackHandler(enabled = showContents) {
        showContents = false
    }

    val colors = MaterialTheme.colorScheme
    // Attached only to the body box, so only scrolling the chapter body, not the contents list,
    // can hide or show the chrome.
    val scrollChrome = Modifier.readerDetailScrollChrome(
        state = listState,
        onChromeChange = onChromeChange,
    )

    Box(modifier = modifier.fillMaxSize().background(colors.surface)) {
        // Keeps 56dp free at the bottom of the column, where the floating tools are aligned in the
        // outer Box.
        Column(
            modifier = Modifier.fillMaxSize().padding(bottom = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // While the contents list is open, the header is shown even if chrome is hidden, so
            // the close button stays reachable.
            if (!chromeHidden || showContents) {
                Row(
                    modifier = Modifier
                        .widthIn(max = 800.dp)
                        .fillMaxWidth()
                        .heightIn(min = 64.dp)
                        .padding(horizontal = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The same button either closes the contents list or leaves the reader, and
                    // BackIcon is told which one applies.
                    IconButton(onClick = if (showContents) { { showContents = false } } else onBack) {
                        BackIcon(language, showContents)
                    }
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 4.dp)) {
                        Text(
                            text = if (showContents) BookText.BOOK_CONTENTS.inLanguage(language) else bookTitle,
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Blank parts are dropped before joining, so a version "A" with a blank
                        // language label shows just "A" with no separator, and both blank gives an
                        // empty line.
                        Text(
                            text = listOf(version, chapterLanguage(readingLocale, language)).filter { it.isNotBlank() }
                                .joinToString("  ·  "),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Contents, typography and link actions appear only over the body, not over
                    // the contents list.
                    if (!showContents) {
                        FilledTonalIconButton(onClick = { showContents = true }) {
                            ContentsIcon(language)
                        }
                        ReaderTypographyButton(language) { showTypography = true }
                        // When chapters is empty or selectedIndex is out of range, the book title
                        // is used instead.
                        ReaderLinkMenu(
                            title = chapters.getOrNull(selectedIndex)?.title ?: bookTitle,
                            url = chapterUrl,
                            language = language,
                            copyLabel = UiText.COPY_CHAPTER_LINK,
                        )
                    }
                }
                HorizontalDivider(color = colors.outlineVariant)
            }

            // The contents list takes the weighted slot, so the body is not composed while it is
            // shown.
            if (showContents) {
                BookContents(
                    chapters = chapters,
                    selectedIndex = selectedIndex,
                    language = language,
                    modifier = Modifier.weight(1f).widthIn(max = 780.dp).fillMaxWidth(),
                    onSelectChapter = { index ->
                        onSelectChapter(index)
                        showContents = false
                    },
                )
            } else {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth().then(scrollChrome),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    body(Modifier.fillMaxSize())
                }
                // Hidden together with the chrome, and skipped entirely when there are no
                // chapters, so the strip never sees a count of 0.
                if (!chromeHidden && chapters.isNotEmpty()) {
                    HorizontalDivider(color = colors.outlineVariant)
                    BookChapterNavigation(
                        selectedIndex = selectedIndex,
                        count = chapters.size,
                        language = language,
                        onSelect = onSelectChapter,
                        modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth(),
                    )
                }
            }
        }
        // onReveal sets chromeHidden back to false, which removes these tools and brings back the
        // header and navigation.
        if (chromeHidden && !showContents) {
            ReaderRevealTools(
                onReveal = { onChromeChange(false) },
                language = language,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 8.dp),
            )
            ReaderBackToTop(
                state = listState,
                language = language,
                onChromeChange = onChromeChange,
                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            )
        }
        // Drawn last in the Box, so it sits over everything. Scale changes go straight to the
        // caller, and only onDismiss clears the flag.
        if (showTypography) {
            ReaderTypographyDialog(
                language = language,
                locale = readingLocale,
                scale = textScale,
                onScaleChange = onTextScaleChange,
                onDismiss = { showTypography = false },
            )
        }
    }
}
