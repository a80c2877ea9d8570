/*
 * Shows the catalog's meditation entries under a panel header whose action slot holds either a
 * refresh button or, while refreshing is true, a spinner. The screen keeps no state of its own:
 * the caller owns refreshing and sets it around onRefresh, and this composable only switches the
 * slot on it.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Reflections panel: the meditation entries, with a refresh button that turns into a spinner
 * while the catalog refreshes.
 */
@Composable
internal fun ReflectionsScreen(
    entries: List<Entry>,
    language: String,
    onSelect: (Entry) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
    refreshing: Boolean,
    onRefresh: () -> Unit,
) {
    // Filtered again only when the entries list changes; section names are compared exactly, so
    // any other spelling of meditation is left out.
    val reflections = remember(entries) { entries.filter { it.section == "meditation" } }
    Column(modifier) {
        PanelHeader(reflectionTitle(language), language, onClose) {
            if (refreshing) {
                // 24 dp plus 12 dp of padding on each side takes 48 dp, the touch size of the icon
                // button it replaces, so the header keeps its height while refreshing.
                CircularProgressIndicator(
                    Modifier
                        .padding(12.dp)
                        .size(24.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                IconButton(onClick = onRefresh) {
                    Icon(
                        Icons.Rounded.Refresh,
                        localized(language, "刷新", "Refresh", "更新", "새로고침", "รีเฟรช", "Làm mới", "Segarkan"),
                    )
                }
            }
        }
        // weight(1f) gives the list the height left below the header; null goes where the other
        // tabs pass portable.
        EntryList(reflections, language, savedIds, null, onSelect, onToggleSaved, Modifier.weight(1f))
    }
}
