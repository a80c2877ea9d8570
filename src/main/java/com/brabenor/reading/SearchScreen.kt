/*
 * Builds the Explore tab: a search field that reports every edit to the caller through onQuery,
 * and one list that holds the matches from searchSession.search together with items for the
 * shortcut chips and, for a non-blank query, a match count. Query text, the initial-focus flag and
 * all callbacks belong to the caller; the screen keeps only its FocusRequester and the remembered
 * results. A search key press does not search, since results follow each keystroke; it only opens
 * the trimmed text when it is an http or https address.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * The Explore tab: the search field, shortcuts to the panels and downloads, and the matches of
 * the query (see ReaderSearchSession.search).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SearchScreen(
    entries: List<Entry>,
    language: String,
    query: String,
    onQuery: (String) -> Unit,
    onSelect: (Entry) -> Unit,
    onRecent: () -> Unit,
    onBookmarks: () -> Unit,
    onReflections: () -> Unit,
    onLinks: () -> Unit,
    onScan: () -> Unit,
    onDashboard: () -> Unit,
    onMusic: (() -> Unit)?,
    onDownloads: () -> Unit,
    onOpenLink: (String) -> Unit,
    initialFocus: Boolean,
    onFocusConsumed: () -> Unit,
    onScroll: (Boolean) -> Unit,
    modifier: Modifier,
    searchSession: ReaderSearchSession,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
    portable: PortableOffline,
) {
    // Kept across recompositions so the same requester stays attached to the text field below.
    val focus = remember { FocusRequester() }
    // Focus is taken once; clearing the flag keeps a later return to the tab from raising the
    // keyboard again.
    LaunchedEffect(initialFocus) {
        if (initialFocus) {
            // Runs after composition, when the focusRequester modifier on the field is already
            // attached; the effect restarts on each change of initialFocus, and a false value does
            // nothing.
            focus.requestFocus()
            onFocusConsumed()
        }
    }
    // Recomputed only when entries or query change, so each keystroke runs one search and other
    // recompositions reuse the list.
    val results = remember(entries, query) { searchSession.search(entries, query) }
    Column(modifier) {
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp)
                .focusRequester(focus),
            placeholder = { Text(UiText.SEARCH_HINT.inLanguage(language)) },
            leadingIcon = { Icon(ReaderGlyph.Search.icon, null) },
            trailingIcon = if (query.isEmpty()) null else {
                {
                    // Clearing sends an empty query through onQuery, which also removes this
                    // button, since it exists only for a non-empty query.
                    IconButton(onClick = { onQuery("") }) {
                        Icon(Icons.Rounded.Clear, UiText.CLEAR_SEARCH.inLanguage(language))
                    }
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            // A web address typed into the field opens as a link.
            keyboardActions = KeyboardActions(onSearch = {
                val text = query.trim()
                if (text.startsWith("https://") || text.startsWith("http://")) onOpenLink(text)
            }),
        )
        // weight(1f) gives the list all the height left below the search field.
        EntryList(
            results,
            language,
            savedIds,
            portable,
            onSelect,
            onToggleSaved,
            Modifier.weight(1f),
            onScroll = onScroll,
        ) {
            item {
                // FlowRow wraps the chips onto further lines when they do not fit the width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Shortcut(ReaderGlyph.Recent, UiText.RECENTLY_READ.inLanguage(language), onRecent)
                    Shortcut(ReaderGlyph.Bookmark, UiText.SAVED.inLanguage(language), onBookmarks)
                    Shortcut(ReaderGlyph.Leaf, reflectionTitle(language), onReflections)
                    Shortcut(ReaderGlyph.Stack, navigationTitle(language), onLinks)
                    Shortcut(ReaderGlyph.Scan, scanTitle(language), onScan)
                    Shortcut(ReaderGlyph.Chart, dashboardTitle(language), onDashboard)
                    // The music shortcut is left out when the caller passes no onMusic.
                    if (onMusic != null) Shortcut(ReaderGlyph.Music, musicTitle(language), onMusic)
                    Shortcut(
                        ReaderGlyph.Download,
                        localized(language, "离线下载", "Downloads", "ダウンロード", "다운로드", "ดาวน์โหลด", "Tải xuống", "Unduhan"),
                        onDownloads,
                    )
                }
            }
            // A blank query shows only the shortcuts.
            if (query.isNotBlank()) {
                item {
                    Column {
                        // For a non-blank query, no match gives NO_MATCH plus the advice text
                        // below; otherwise RESULT_COUNT with the result size, so 3 matches give
                        // RESULT_COUNT for 3.
                        Text(
                            if (results.isEmpty()) UiText.NO_MATCH.inLanguage(language) else UiText.RESULT_COUNT.inLanguage(language, results.size),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        if (results.isEmpty()) {
                            Text(
                                UiText.SEARCH_ADVICE.inLanguage(language),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Shortcut(glyph: ReaderGlyph, label: String, onClick: () -> Unit) {
    // The icon has no content description because the chip's label already names the action.
    AssistChip(
        onClick = onClick,
        label = { Text(label) },
        leadingIcon = { Icon(glyph.icon, null, Modifier.size(18.dp)) },
    )
}
