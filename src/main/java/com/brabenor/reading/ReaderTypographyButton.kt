/*
 * A plain "Aa" glyph serves as the button's icon. Its semantics give it the localized text-size
 * label as a content description for screen readers.
 */
package com.brabenor.reading

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** The "Aa" button that opens the text size dialog. */
@Composable
internal fun ReaderTypographyButton(language: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Text("Aa", Modifier.semantics { contentDescription = UiText.TEXT_SIZE.inLanguage(language) })
    }
}
