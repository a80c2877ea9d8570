/*
 * Shows a poster as a dialog whose body is the image path, wrapped in a SelectionContainer so it
 * can be selected and copied. It has a share action and a back action, and both close the dialog
 * through onDismiss.
 */
package com.brabenor.reading

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** The in-app poster: the title and the poster's image path or URL, which can be shared. */
@Composable
internal fun ReaderPoster(title: String, imagePath: String, language: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({
                // onDismiss runs first, then the share starts with the same title, path and
                // language the dialog shows.
                onDismiss()
                shareReaderLink(context, title, imagePath, language)
            }) { Text(shareText(language)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(UiText.BACK.inLanguage(language)) }
        },
        title = { Text(title) },
        text = { SelectionContainer { Text(imagePath) } },
    )
}
