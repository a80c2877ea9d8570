package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * The Recent panel: the reading history in the given order, each entry with the date it was read
 * and mark-read and remove actions, and a button that clears the history.
 */
@Composable
internal fun RecentScreen(
    entries: List<Entry>,
    language: String,
    preferences: SharedPreferences,
    readDates: Map<String, Long>,
    portable: PortableOffline,
    onRead: (Entry) -> Unit,
    onClose: () -> Unit,
    onSelect: (Entry) -> Unit,
    onClearRecent: () -> Unit,
    onRemove: (Entry) -> Unit,
    modifier: Modifier,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
) {
    // The formatter is rebuilt only when language changes; a tag such as "ja" gives a
    // medium-length Japanese date pattern.
    val dates = remember(language) { DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.forLanguageTag(language)) }
    Column(modifier) {
        PanelHeader(UiText.RECENTLY_READ.inLanguage(language), language, onClose) {
            // The clear button is hidden for an empty history, where there is nothing to clear.
            if (entries.isNotEmpty()) {
                TextButton(onClick = onClearRecent) {
                    Text(localized(language, "清除记录", "Clear history", "履歴を消去", "기록 지우기", "ล้างประวัติ", "Xóa lịch sử", "Hapus riwayat"))
                }
            }
        }
        // weight(1f) gives the list all the height below the header, and the empty text shown is
        // the one for an empty history.
        EntryList(
            entries,
            language,
            savedIds,
            portable,
            onSelect,
            onToggleSaved,
            Modifier.weight(1f),
            empty = UiText.EMPTY_HISTORY.inLanguage(language),
            below = { entry ->
                // The read flag is the one onRead writes; the state shows it at once after a tap.
                val read = remember(entry.id) { mutableStateOf(preferences.getBoolean("read_v1_${entry.id}", false)) }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An entry with no recorded date shows an empty label, which still takes the
                    // weight and keeps the buttons at the end of the row.
                    Text(
                        readDates[entry.id]?.let { dates.format(Date(it)) }.orEmpty(),
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    val readLabel = localized(language, "已读", "Read", "既読", "읽음", "อ่านแล้ว", "Đã đọc", "Sudah dibaca")
                    // Once read, the button is replaced by a check icon that carries the Read
                    // label as its description; nothing on this row turns an entry back to unread.
                    if (read.value) {
                        Icon(Icons.Rounded.Check, readLabel, tint = MaterialTheme.colorScheme.primary)
                    } else {
                        TextButton(onClick = {
                            onRead(entry)
                            read.value = true
                        }) {
                            Text(localized(language, "标为已读", "Mark as read", "既読にする", "읽음으로 표시", "ทำเครื่องหมายว่าอ่านแล้ว", "Đánh dấu đã đọc", "Tandai sudah dibaca"))
                        }
                    }
                    // Remove only calls onRemove; the row goes away when the caller passes a list
                    // without that entry.
                    IconButton(onClick = { onRemove(entry) }) {
                        Icon(Icons.Rounded.Close, localized(language, "移除", "Remove", "削除", "삭제", "ลบ", "Xóa", "Hapus"))
                    }
                }
            },
        )
    }
}
