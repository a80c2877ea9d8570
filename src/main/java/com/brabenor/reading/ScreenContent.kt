/*
 * Draws a destination, adding a back bar above it for a titled panel without its own header.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ScreenContent(
    private val panelTitle: String?,
    private val panelHasOwnHeader: Boolean,
    private val destination: @Composable (Modifier, Boolean) -> Unit,
    private val language: String,
    private val onClosePanel: () -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, vertical: Boolean) {
        // With the bar, the caller's modifier goes to the Column and weight(1f) gives the
        // destination the height left below the bar.
        if (panelTitle != null && !panelHasOwnHeader) { Column(modifier) { ReaderBackBar(panelTitle, language, onClosePanel); destination(Modifier.weight(1f).fillMaxWidth(), vertical) } } else destination(modifier, vertical)
    }
}
