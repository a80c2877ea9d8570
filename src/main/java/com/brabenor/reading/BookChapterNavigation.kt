/*
 * Draws a row with previous and next chapter buttons around a centered position label.
 * selectedIndex is zero-based but shown one-based, and each button hands the neighbouring index to
 * onSelect.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Previous and next chapter, disabled at the ends, around "n / count". */
@Composable
internal fun BookChapterNavigation(
    selectedIndex: Int,
    count: Int,
    language: String,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Disabled at index 0, so this button never sends -1.
        TextButton(onClick = { onSelect(selectedIndex - 1) }, enabled = selectedIndex > 0) {
            Text(localized(language, "上一章", "Previous chapter", "前の章", "이전 장", "บทก่อนหน้า", "Chương trước", "Bab sebelumnya"))
        }
        // weight(1f) gives the label all the width between the buttons; e.g. index 2 with count 10
        // shows "3 / 10".
        Text(
            "${selectedIndex + 1} / $count",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
        )
        // Disabled at the last index; with count 0, count - 1 is -1, so the button stays disabled.
        TextButton(onClick = { onSelect(selectedIndex + 1) }, enabled = selectedIndex < count - 1) {
            Text(localized(language, "下一章", "Next chapter", "次の章", "다음 장", "บทถัดไป", "Chương sau", "Bab berikutnya"))
        }
    }
}
