/*
 * Shows the app update settings in the current language, with a callback that starts an update
 * check.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AppUpdateSettingsPage(
    private val appUpdate: AndroidAppUpdate,
    private val context: Context,
    private val language: MutableState<String>,
) {
    @Composable
    fun Content() {
        // Reading language.value here makes the screen recompose when the language changes.
        AppUpdateSettings(language.value, appUpdate) {
            appUpdate.check(context, true)
        }
    }
}
