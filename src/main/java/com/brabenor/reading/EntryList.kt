package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

/**
 * The list the tab and panel screens share: the header items, then one EntryRow per entry (with
 * an optional line below it), or the empty text. onScroll gets true while the list scrolls down
 * and false while it scrolls up; compact packs the rows closer.
 */
@Composable
internal fun EntryList(
    entries: List<Entry>,
    language: String,
    savedIds: Set<String>,
    portable: PortableOffline?,
    onSelect: (Entry) -> Unit,
    onToggleSaved: (Entry) -> Unit,
    modifier: Modifier = Modifier,
    selectedId: String? = null,
    compact: Boolean = false,
    empty: String? = null,
    onScroll: (Boolean) -> Unit = {},
    below: (@Composable (Entry) -> Unit)? = null,
    header: LazyListScope.() -> Unit = {},
) {
    val currentOnScroll by rememberUpdatedState(onScroll)
    // Only watches the drag; every delta is left to the list and to the pull-to-refresh parent.
    val direction = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < -1f) currentOnScroll(true) else if (available.y > 1f) currentOnScroll(false)
                return Offset.Zero
            }
        }
    }
    LazyColumn(
        modifier.fillMaxSize().nestedScroll(direction),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = if (compact) 12.dp else 20.dp),
        verticalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 12.dp),
    ) {
        header()
        if (entries.isEmpty() && empty != null) {
            item {
                Text(empty, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
            }
        }
        items(entries) { entry ->
            // "Offline" means an installed portable pack for the entry's book.
            val offline = remember(entry, portable) {
                entry.book != null && portable?.pack("book-${entry.book}", entry.locale) != null
            }
            Column {
                EntryRow(
                    entry,
                    language,
                    saved = entry.id in savedIds,
                    selected = entry.id == selectedId,
                    offline = offline,
                    onSelect = { onSelect(entry) },
                    onToggleSaved = { onToggleSaved(entry) },
                )
                below?.invoke(entry)
            }
        }
    }
}
