/*
 * Renders one book chapter as a lazy list of title, blocks and footer. Image blocks draw as an
 * attachment, followed by a caption paragraph when their figure has a non-blank caption. Link
 * blocks draw as attachments alone, and every other type draws as text in the chapter locale. The
 * title and the text both grow with the reader's scale.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * The chapter list: one title item, then one item per block (ReaderLayout counts block i as item
 * i + 1), then the footer. Links open through LocalUriHandler.
 */
@Composable
internal fun BookChapterBody(
    titleText: String,
    blocks: List<Block>,
    listState: LazyListState,
    language: String,
    scale: Float,
    modifier: Modifier,
    chapterLocale: String,
    footer: @Composable (Modifier) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // Every link in the text blocks goes straight to the system URI handler; nothing here scrolls
    // to anchors within the chapter.
    val onLink: (String) -> Unit = { uriHandler.openUri(it) }
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The headline size is multiplied by scale; e.g. the Material 24 sp headlineSmall at
            // scale 1.25 becomes 30 sp, so the title grows with the body text.
            Text(
                titleText,
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineSmall,
                fontSize = MaterialTheme.typography.headlineSmall.fontSize * scale,
            )
        }
        items(blocks) { block ->
            when (block.type) {
                "image" -> Column {
                    ReaderAttachment(block, language)
                    // The caption is wrapped in a new Block of type "caption", so it goes through
                    // the same text renderer, locale and scale as body text.
                    block.figure?.caption?.takeUnless(String::isBlank)?.let { caption ->
                        ReaderTextBlock(Block("caption", caption), chapterLocale, scale, onLink, language)
                    }
                }
                "link" -> ReaderAttachment(block, language)
                else -> ReaderTextBlock(block, chapterLocale, scale, onLink, language)
            }
        }
        // The footer gets a plain Modifier, so any sizing is left to the footer itself.
        item { footer(Modifier) }
    }
}
