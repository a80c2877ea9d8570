/*
 * Renders the storage line and the clear button inside a PreferenceSection; the button only calls
 * onClear, so the clearing itself and any confirmation are left to the caller.
 */
package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The storage offline content uses, and a button that asks to clear it. */
@Composable
fun OfflineSettings(state: OfflineState, language: String, onClear: () -> Unit) {
    PreferenceSection(OfflineText.OFFLINE.inLanguage(language)) {
        Text(
            OfflineText.STORAGE.inLanguage(language, bookSizeText(state.bytes)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Disabled when nothing is stored, or while state.busy is true, as during a download.
        OutlinedButton(onClick = onClear, enabled = state.bytes > 0 && !state.busy) {
            Text(OfflineText.CLEAR.inLanguage(language))
        }
    }
}
