/*
 * Draws a single stateless entry card whose flags all come from the caller; EntryList works out
 * saved, selected and offline for each row. Tapping the card calls onSelect, while the trailing
 * bookmark button calls onToggleSaved on its own. A weighted text column takes the free width,
 * leaving the button its own size at the end.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * One catalog entry as a card: title, summary and date, an offline marker, and the save toggle.
 * The selected entry gets the secondary container colour.
 */
@Composable
internal fun EntryRow(
    entry: Entry,
    language: String,
    saved: Boolean,
    selected: Boolean,
    offline: Boolean,
    onSelect: () -> Unit,
    onToggleSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // The inner IconButton handles its own taps, so pressing the bookmark toggles it without also
    // selecting the entry.
    ReaderCard(onClick = onSelect, modifier = modifier.fillMaxWidth()) {
        // The background comes before the padding, so the selected colour also fills the padded
        // area.
        Row(
            Modifier
                .background(if (selected) colors.secondaryContainer else Color.Transparent)
                .padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weight lets the text column take whatever width the bookmark button leaves.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(entry.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // A blank summary is skipped entirely, so no empty line is added between the title
                // and the date row.
                if (entry.summary.isNotBlank()) {
                    // The summary is cut to three lines and ends with an ellipsis when longer.
                    Text(
                        entry.summary,
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The date string is shown exactly as stored, and a null date shows nothing.
                    entry.date?.let {
                        Text(it, color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    }
                    if (offline) {
                        // The icon has no description because the label next to it already says
                        // the entry is available offline.
                        Icon(ReaderGlyph.Download.icon, null, Modifier.size(14.dp), tint = colors.primary)
                        Text(
                            localized(
                                language,
                                "可离线阅读",
                                "Available offline",
                                "オフラインで読めます",
                                "오프라인으로 읽기 가능",
                                "อ่านแบบออฟไลน์ได้",
                                "Đọc được khi ngoại tuyến",
                                "Bisa dibaca luring"
                            ),
                            color = colors.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // The glyph is only stroked, so a saved entry is told apart by its colour.
            IconButton(onClick = onToggleSaved) {
                // The description names the action a tap will take: remove for a saved entry, add
                // otherwise.
                Icon(
                    ReaderGlyph.Bookmark.icon,
                    contentDescription = (if (saved) UiText.REMOVE_BOOKMARK else UiText.BOOKMARK).inLanguage(language),
                    tint = if (saved) colors.primary else colors.onSurfaceVariant,
                )
            }
        }
    }
}
