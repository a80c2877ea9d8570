/*
 * Lists chapter titles as tappable rows at least 48 dp tall and passes the tapped index to
 * onSelectChapter; the row at selectedIndex is drawn bold in the primary color.
 */
package com.brabenor.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The table of contents. It opens scrolled to the current chapter, which is drawn in bold. */
@Composable
internal fun BookContents(
    chapters: List<BookChapterLabel>,
    selectedIndex: Int,
    language: String,
    modifier: Modifier = Modifier,
    onSelectChapter: (Int) -> Unit,
) {
    // The list starts at selectedIndex, clamped so that a negative value such as -1 opens at the
    // top. rememberLazyListState uses this start value only when the state is first created, so
    // later changes to selectedIndex do not scroll the list.
    LazyColumn(modifier, state = rememberLazyListState(selectedIndex.coerceAtLeast(0))) {
        itemsIndexed(chapters) { index, chapter ->
            val current = index == selectedIndex
            // clickable comes before heightIn and padding, so the whole padded row is the touch
            // target.
            Text(
                chapter.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelectChapter(index) }
                    .heightIn(min = 48.dp)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = if (current) MaterialTheme.colorScheme.primary else Color.Unspecified,
                fontWeight = if (current) FontWeight.Bold else null,
            )
        }
    }
}
