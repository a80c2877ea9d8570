package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Draws one of three layouts: a single expand button when collapsed, a vertical rail when side is
 * set, otherwise a horizontal bar.
 */
@Composable
private fun ReaderNavigation(
    language: String,
    tab: Destination,
    onTab: (Destination) -> Unit,
    collapsed: Boolean,
    side: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the bottom bar is capped at 440dp and stretched to the available width; the collapsed
    // button and the side rail wrap their content.
    Surface(
        modifier.then(
            if (side || collapsed) Modifier
            else Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth()
        ),
        RoundedCornerShape(if (side) 25.dp else 34.dp),
        MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        if (collapsed) {
            val collapsedDescription = localized(
                language,
                "展开导航",
                "Expand navigation",
                "ナビを展開",
                "탐색 펼치기",
                "ขยายการนำทาง",
                "Mở điều hướng",
                "Buka navigasi"
            )
            IconButton(
                onClick = onExpand,
                modifier = Modifier.size(58.dp)
            ) {
                ExpandContent(tab = tab, description = collapsedDescription)
            }
        } else if (side) {
            Column(
                Modifier.padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Tabs appear in the declaration order of Destination.entries.
                Destination.entries.forEach { destinationForTab ->
                    val selected = destinationForTab == tab
                    // Keying on onTab and the destination keeps the same lambda across
                    // recompositions, so ReaderTabItem sees an unchanged onClick unless the
                    // callback itself changes.
                    val select = remember(onTab, destinationForTab) {
                        { onTab(destinationForTab) }
                    }
                    ReaderTabItem(
                        destination = destinationForTab,
                        selected = selected,
                        language = language,
                        onClick = select
                    )
                }
            }
        } else {
            Row(
                Modifier.padding(4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Destination.entries.forEach { destinationForTab ->
                    val selected = destinationForTab == tab
                    val select = remember(onTab, destinationForTab) {
                        { onTab(destinationForTab) }
                    }
                    // Weight 1f splits the row width equally among all destinations, so each tab
                    // gets the same share within the 440dp cap.
                    ReaderTabItem(
                        destination = destinationForTab,
                        selected = selected,
                        language = language,
                        onClick = select,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
