/*
 * Stacks the title and the caller's options in a column with 4dp gaps, the title in titleMedium
 * made semibold.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A settings group: its title above the options.
 */
@Composable
internal fun PreferenceSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // content runs in the ColumnScope, so its children stack under the title with the same
        // spacing.
        content()
    }
}
