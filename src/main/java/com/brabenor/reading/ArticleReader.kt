/*
 * Draws the reading screen for one article: an optional top bar, one lazy list with the heading,
 * each block, the manual content and the footer, and floating reveal and back-to-top tools while
 * the chrome is hidden. The outline and typography dialogs open from flags saved per article. The
 * heading item shifts every block down by one, and the anchors, the outline jumps and blockItem
 * all rely on that shift. Chrome visibility comes in as chromeHidden and goes back out through
 * updateChrome, so the caller owns it.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The article screen: a header bar, then one list with the heading item, one item per block, the
 * manual content and the footer. Chrome visibility belongs to the caller, as in the book reader.
 */
@Composable
internal fun ArticleReader(
    entry: Entry,
    saved: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
    language: String,
    scale: Float,
    updateScale: (Float) -> Unit,
    listState: LazyListState,
    chromeHidden: Boolean,
    updateChrome: (Boolean) -> Unit,
    topContent: @Composable () -> Unit,
    manualContent: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    loading: Boolean,
    retry: (() -> Unit)?,
    open: (String) -> Boolean,
    imageContent: @Composable ((Block) -> Unit)?,
    attachmentContent: @Composable ((Block) -> Unit)?,
) {
    // rememberSaveable keyed on entry.id keeps the dialog flags across configuration changes but
    // resets them to closed when another article is shown.
    var showOutline by rememberSaveable(entry.id) { mutableStateOf(false) }
    var showTypography by rememberSaveable(entry.id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    // Keeps each heading with its index in entry.blocks, not its index among headings, so the
    // index converts straight to a list position.
    val headings = remember(entry.blocks) { entry.blocks.withIndex().filter { it.value.type == "heading" } }
    // Item 0 is the heading item, so block i is list item i + 1.
    val anchors = remember(headings) {
        // Headings with a blank id get no anchor but still appear in the outline; e.g. a heading
        // at block 3 with id "intro" maps "intro" to item 4, and for a duplicate id the last
        // heading wins, as associate keeps the last pair.
        headings.filter { it.value.id.isNotBlank() }.associate { it.value.id to it.index + 1 }
    }
    // A null retry becomes a no-op lambda, and the outline opener is null when the article has no
    // headings, since the dialog would list nothing.
    val bodyItem = ArticleBodyItem(
        entry,
        language,
        topContent,
        loading,
        retry ?: {},
        if (headings.isEmpty()) null else ({ showOutline = true }),
    )
    // Context and URI handler are read here because CompositionLocal values can only be read
    // during composition; the anchors, scope and list state let in-article links scroll this same
    // list.
    val blockItem = ArticleBlockItem(
        entry,
        imageContent,
        language,
        anchors,
        scope,
        listState,
        open,
        LocalContext.current,
        LocalUriHandler.current,
        attachmentContent,
        scale,
    )
    // A Box so that the floating tools and the dialogs can overlay the list.
    Box(modifier.fillMaxSize().background(colors.surface)) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The bar is removed rather than hidden, so the list grows into its space.
            if (!chromeHidden) {
                // Capped at 800 dp like the list below, so the bar and the text share edges on
                // wide screens.
                Row(
                    Modifier.widthIn(max = 800.dp).fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, UiText.BACK.inLanguage(language))
                    }
                    Spacer(Modifier.weight(1f))
                    // Both the tint and the content description follow saved, so the same button
                    // reads as add or remove.
                    IconButton(onSave) {
                        Icon(
                            ReaderGlyph.Bookmark.icon,
                            (if (saved) UiText.REMOVE_BOOKMARK else UiText.BOOKMARK).inLanguage(language),
                            tint = if (saved) colors.primary else LocalContentColor.current,
                        )
                    }
                    ReaderTypographyButton(language) { showTypography = true }
                    ReaderLinkMenu(
                        title = entry.title,
                        url = entry.url,
                        language = language,
                        copyLabel = UiText.COPY_ARTICLE_LINK,
                    )
                }
                HorizontalDivider(color = colors.outlineVariant)
            }
            // weight(1f) gives the list all the height left under the bar; the scroll-chrome
            // modifier lets scrolling drive updateChrome, and the 72 dp bottom padding lets the
            // last item scroll clear of the floating tools.
            LazyColumn(
                Modifier.weight(1f).widthIn(max = 800.dp).fillMaxWidth()
                    .readerDetailScrollChrome(state = listState, onChromeChange = updateChrome),
                state = listState,
                contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 72.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Item 0; every scroll to a block adds 1 to the block index because of it.
                item { with(bodyItem) { invoke() } }
                // Items 1..n are blocks 0..n-1, which is why anchors and outline jumps add one.
                items(entry.blocks.size) { with(blockItem) { invoke(it) } }
                item { manualContent() }
                item { footer() }
            }
        }
        // Shown only while the bar is gone; revealing passes false to updateChrome, which brings
        // the bar back.
        if (chromeHidden) {
            ReaderRevealTools(
                onReveal = { updateChrome(false) },
                language = language,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 8.dp),
            )
            ReaderBackToTop(
                state = listState,
                language = language,
                onChromeChange = updateChrome,
                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            )
        }
        // Scale changes go straight to updateScale, so the caller stores the new scale and passes
        // it back in.
        if (showTypography) {
            ReaderTypographyDialog(
                language = language,
                locale = entry.readingLocale,
                scale = scale,
                onScaleChange = updateScale,
                onDismiss = { showTypography = false },
            )
        }
        if (showOutline) {
            AlertDialog(
                onDismissRequest = { showOutline = false },
                confirmButton = {
                    TextButton({ showOutline = false }) { Text(UiText.CLOSE_CONTENTS.inLanguage(language)) }
                },
                title = { Text(UiText.CONTENTS.inLanguage(language)) },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        Text(UiText.JUMP_TO_SECTION.inLanguage(language), color = colors.onSurfaceVariant)
                        // index is the block's position in entry.blocks, so its list item is index
                        // + 1.
                        headings.forEach { (index, block) ->
                            TextButton({
                                // The flag clears first so the dialog closes while the list
                                // animates; the coroutine runs in this screen's scope, so it
                                // outlives the dialog.
                                showOutline = false
                                scope.launch { listState.animateScrollToItem(index + 1) }
                            }) { Text(block.text, Modifier.fillMaxWidth()) }
                        }
                    }
                },
            )
        }
    }
}
