/*
 * Reads the theme's color scheme and the URI handler from the composition and forwards them, with
 * the caller's values under the body's own parameter names, to SettingsScreenBody. The setting
 * sections are composables supplied by the caller; analytics may be null.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

/**
 * The Settings panel: SettingsScreenBody with the caller's sections; the trailing slot is the
 * transfer section.
 */
@Composable
internal fun SettingsScreen(
    current: String,
    onSelect: (String) -> Unit,
    currentTheme: String,
    onThemeSelect: (String) -> Unit,
    scale: Float,
    onScaleChange: (Float) -> Unit,
    catalogVersion: String?,
    modifier: Modifier,
    data: @Composable () -> Unit,
    updates: @Composable () -> Unit,
    analytics: (@Composable () -> Unit)?,
    transfer: @Composable () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Read here, during composition, because a composition local such as LocalUriHandler can only
    // be read inside a composable.
    val opener = LocalUriHandler.current
    // Content is called with the BoxWithConstraints scope, which carries the constraints of the
    // space this panel gets.
    BoxWithConstraints(modifier) {
        SettingsScreenBody(
            language = current,
            onLanguageChange = onSelect,
            analyticsSettings = analytics,
            transferSettings = transfer,
            appUpdateSettings = updates,
            offlineSettings = data,
            theme = currentTheme,
            onThemeChange = onThemeSelect,
            textScale = scale,
            onTextScaleChange = onScaleChange,
            colors = colors,
            lastUpdated = catalogVersion,
            opener = opener,
        ).Content(this)
    }
}
