/*
 * Shows only the blog entries, sorted by ThenByTitle wrapped around DateDescendingComparator, with
 * the Updates title added as an extra list item.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The Updates tab: the blog entries, newest first.
 */
@Composable
internal fun UpdatesScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    selectedId: String?,
    portable: PortableOffline,
    onSelect: (Entry) -> Unit,
    onScroll: (Boolean) -> Unit,
    modifier: Modifier,
    compact: Boolean,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
) {
    // Filter and sort rerun only when the entries list changes, not on every recomposition.
    val posts = remember(entries) {
        entries.filter { it.section == "blog" }.sortedWith(ThenByTitle(DateDescendingComparator()))
    }
    EntryList(posts, language, savedIds, portable, onSelect, onToggleSaved, modifier, selectedId, compact, onScroll = onScroll) {
        item { PageTitle(UiText.UPDATES.inLanguage(language)) }
    }
}
