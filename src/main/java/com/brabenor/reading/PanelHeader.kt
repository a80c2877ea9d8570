/*
 * Lays its parts out in one vertically centred row with 4dp side padding. The caller's actions
 * draw in the RowScope, so they can use weight or alignment of their own.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The header of a panel that draws its own: a close button, the title, and the panel's actions
 * at the end.
 */
@Composable
internal fun PanelHeader(
    title: String,
    language: String,
    onClose: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onClose) {
            // The arrow mirrors in right-to-left layouts; the localized back label is its
            // description for screen readers.
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = UiText.BACK.inLanguage(language))
        }
        // weight(1f) takes all the width left over, which pushes the actions to the row's end and
        // makes a long title wrap instead of crowding them.
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        actions()
    }
}
