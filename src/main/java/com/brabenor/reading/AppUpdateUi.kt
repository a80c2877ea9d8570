/*
 * Builds the app-update screens: a settings section with a current-version line, a check button
 * and an optional status line, plus a dialog that offers a found release. Both take the language
 * string and pass it to each UpdateText entry's inLanguage, so every label follows the chosen
 * language. Callers own the state and actions: they supply the AndroidAppUpdate or AndroidRelease
 * and the callbacks the buttons fire.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
internal fun AppUpdateSettings(language: String, update: AndroidAppUpdate, onCheck: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = UpdateText.CURRENT.inLanguage(language, "0.4.19", 31),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Enabled for any status other than CHECKING, including null, so a second check cannot be
        // started while one is shown as running.
        OutlinedButton(
            onClick = onCheck,
            modifier = Modifier.heightIn(min = 48.dp),
            enabled = update.status != UpdateText.CHECKING,
        ) {
            Text(UpdateText.CHECK.inLanguage(language))
        }
        // A null status draws no line; the Polite live region lets screen readers announce each
        // new status without interrupting.
        update.status?.let {
            Text(
                text = it.inLanguage(language),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
    }
}

@Composable
internal fun AppUpdateDialog(language: String, release: AndroidRelease, onLater: () -> Unit, onDownload: () -> Unit) {
    // Back or a tap outside calls onLater, the same as the Later button, so only the confirm
    // button triggers a download.
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = {
            TextButton(onClick = onDownload, modifier = Modifier.heightIn(min = 48.dp)) {
                Text(UpdateText.DOWNLOAD.inLanguage(language))
            }
        },
        dismissButton = {
            TextButton(onClick = onLater, modifier = Modifier.heightIn(min = 48.dp)) {
                Text(UpdateText.LATER.inLanguage(language))
            }
        },
        title = { Text(UpdateText.FOUND.inLanguage(language)) },
        text = { Text(UpdateText.AVAILABLE.inLanguage(language, release.version, release.build)) },
    )
}
