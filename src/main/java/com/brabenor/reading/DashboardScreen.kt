package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

/**
 * The Dashboard panel on its own background; a link opens through the current UriHandler.
 */
@Composable
internal fun DashboardScreen(language: String, onClose: () -> Unit, modifier: Modifier) {
    val uriHandler = LocalUriHandler.current
    ContentDirectory(
        "/api/dashboard/$language.json",
        dashboardTitle(language),
        language,
        onClose,
        { uriHandler.openUri(it) },
        modifier.background(DashboardTheme.background),
    )
}
