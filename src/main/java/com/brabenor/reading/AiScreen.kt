/*
 * Builds the AI tab from the entries whose section is exactly "skills" and hands that sorted list,
 * with the selection, saved set and scroll callbacks, straight to EntryList under a page title.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The AI tab: the skills entries, newest first.
 */
@Composable
internal fun AiScreen(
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
    // Keyed on entries, so the filter and sort run again only when a different list arrives, not
    // on every recomposition.
    val skills = remember(entries) {
        entries.filter { it.section == "skills" }.sortedWith(ThenByTitle(DateDescendingComparator()))
    }
    EntryList(skills, language, savedIds, portable, onSelect, onToggleSaved, modifier, selectedId, compact, onScroll = onScroll) {
        // The title goes in as an extra leading list item.
        item { PageTitle(UiText.SKILLS.inLanguage(language)) }
    }
}
