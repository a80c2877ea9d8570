/*
 * Draws a destination's glyph as a 25 dp icon. The given label becomes its content description, so
 * the icon is announced by name rather than left unlabelled.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReaderNavigationIcon(
    private val tab: Destination,
    private val label: String,
) {
    @Composable operator fun invoke() {
        Icon(
            imageVector = tab.glyph.icon,
            contentDescription = label,
            modifier = Modifier.size(25.dp),
        )
    }
}
