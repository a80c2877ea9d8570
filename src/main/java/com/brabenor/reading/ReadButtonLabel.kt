/*
 * Draws the read-book label as a RowScope composable, fitting row content slots.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ReadButtonLabel(private val language: MutableState<String>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading language.value here recomposes the label when the language changes.
        Text(BookText.READ_BOOK.inLanguage(language.value))
    }
}
