/*
 * Wraps ReaderSizeButtons in an AlertDialog with a sample line drawn at the current scale. A chip
 * tap reports the new scale through onScaleChange, and once the caller passes that value back as
 * scale, both the sample and the marked chip follow it.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Text size for the reader (compact, standard, large). Each choice goes straight to onScaleChange;
 * the sample line shows the size in the chapter's language.
 */
@Composable
internal fun ReaderTypographyDialog(
    language: String,
    locale: String,
    scale: Float,
    onScaleChange: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Done only dismisses; there is no pending change for it to confirm or cancel.
                Text(localized(language, "完成", "Done", "完了", "완료", "เสร็จสิ้น", "Xong", "Selesai"))
            }
        },
        title = { Text(UiText.TEXT_SIZE.inLanguage(language)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The sample is labelled in locale rather than language, and its 16 sp base grows
                // with scale, for example to 19.2 sp at 1.2.
                Text(UiText.TEXT_SIZE.inLanguage(locale), fontSize = 16.sp * scale)
                ReaderSizeButtons(currentScale = scale, language = language, onScaleChange = onScaleChange)
            }
        },
    )
}
