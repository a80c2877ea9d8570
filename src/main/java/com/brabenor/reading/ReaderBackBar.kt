/*
 * An arrow button that calls onBack, beside a title in titleMedium, padded 4dp at the sides.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Row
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

/** The back row above a panel that draws no header of its own. */
@Composable
fun ReaderBackBar(title: String, language: String, onBack: () -> Unit) {
    // Unlike PanelHeader, the title takes no weight and there is no actions slot, so the title
    // sits right beside the arrow at its natural width.
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            // The localized back label lets screen readers announce the button.
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = UiText.BACK.inLanguage(language))
        }
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}
