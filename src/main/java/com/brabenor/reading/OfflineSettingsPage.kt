/*
 * Shows the offline settings for the current offline state and language; the screen's callback
 * only raises the shared manual-clear flag.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class OfflineSettingsPage(
    private val manualClear: MutableState<Boolean>,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>,
) {
    @Composable
    fun Content() {
        OfflineSettings(offline.value, language.value) { manualClear.value = true }
    }
}
