/*
 * Lists the research entries (journal, papers, books) with a header of title, intro text, section
 * chips and an item count. The chosen section lives with the caller: a chip reports its value
 * through onSection, and the next composition filters by the section passed back in. EntryList
 * draws the filtered entries, and the trailing block adds the header as a list item.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Research sections in chip order; the chip row puts "all" ahead of them, giving four chips.
 */
private val researchSections = listOf("journal", "papers", "books")

/**
 * The Research tab: the journal, papers and books entries, narrowed to one section unless the
 * section is "all".
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun ResearchScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    section: String,
    selectedId: String?,
    portable: PortableOffline,
    onSection: (String) -> Unit,
    onSelect: (Entry) -> Unit,
    onScroll: (Boolean) -> Unit,
    modifier: Modifier,
    compact: Boolean,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
) {
    val shown = remember(entries, section) {
        // An entry must belong to a research section and, unless section is "all", match it:
        // section "papers" keeps only papers entries, and a section outside this list, such as
        // "blog", leaves the list empty.
        entries.filter { it.section in researchSections && (section == "all" || it.section == section) }
    }
    EntryList(
        shown,
        language,
        savedIds,
        portable,
        onSelect,
        onToggleSaved,
        modifier,
        selectedId = selectedId,
        compact = compact,
        onScroll = onScroll,
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PageTitle(UiText.RESEARCH.inLanguage(language))
                Text(
                    UiText.RESEARCH_PRACTICE.inLanguage(language),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Each chip is selected when its value equals section; the screen keeps no
                // selection of its own.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (listOf("all") + researchSections).forEach { value ->
                        FilterChip(
                            selected = section == value,
                            onClick = { onSection(value) },
                            label = { Text(sectionLabel(value, language)) },
                        )
                    }
                }
                // Counts shown, so the number follows the chip filter rather than the whole
                // catalog.
                Text(UiText.ITEM_COUNT.inLanguage(language, shown.size), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
