/*
 * Builds the settings screen as a scrolling, width-capped list whose padding adapts to the
 * available width. A fixed order of sections is emitted: the heading, then the language picker,
 * any optional sections that were supplied, then appearance and text size, and finally a footer.
 * Every displayed value and every change callback comes in through the constructor, so the screen
 * holds no state of its own. Edits are handed back to the caller, which must pass the new values
 * in on the next composition.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

/**
 * The four nullable composable slots are optional sections; passing null leaves that section out
 * entirely rather than showing an empty placeholder.
 */
internal class SettingsScreenBody(
    private val language: String,
    private val onLanguageChange: (String) -> Unit,
    private val analyticsSettings: (@Composable () -> Unit)?,
    private val transferSettings: (@Composable () -> Unit)?,
    private val appUpdateSettings: (@Composable () -> Unit)?,
    private val offlineSettings: (@Composable () -> Unit)?,
    private val theme: String,
    private val onThemeChange: (String) -> Unit,
    private val textScale: Float,
    private val onTextScaleChange: (Float) -> Unit,
    private val colors: ColorScheme,
    private val lastUpdated: String?,
    private val opener: UriHandler
) {
    @Composable
    fun Content(scope: BoxWithConstraintsScope) {
        // Content is called with the constraints of an enclosing BoxWithConstraints. At 800dp this
        // is true and the side padding becomes 36dp; at 600dp it is false and the padding becomes
        // 20dp.
        val isWide = scope.maxWidth >= 640.dp
        val horizontalPadding = if (isWide) 36.dp else 20.dp
        // The 700dp width cap keeps lines readable on wide screens; fillMaxSize still lets the
        // list take the full height.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 700.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = horizontalPadding,
                top = 26.dp,
                end = horizontalPadding,
                bottom = 32.dp
            ),
            verticalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            item { SettingsHeadingItem(language) }
            item { SettingsLanguagePickerItem(language, onLanguageChange) }
            // Optional items are added only when their slot is non-null, so the list shrinks
            // without leaving gaps or spacing for missing sections.
            if (analyticsSettings != null) {
                item { SettingsAnalyticsItem(analyticsSettings) }
            }
            if (transferSettings != null) {
                item { SettingsTransferItem(transferSettings) }
            }
            if (appUpdateSettings != null) {
                item { SettingsAppUpdateItem(appUpdateSettings) }
            }
            if (offlineSettings != null) {
                item { SettingsOfflineItem(offlineSettings) }
            }
            item { SettingsAppearanceItem(language, theme, onThemeChange) }
            item { SettingsTextSizeItem(language, textScale, onTextScaleChange) }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    HorizontalDivider(color = colors.outlineVariant)
                    Text(
                        UiText.LOCAL_SETTINGS_NOTE.inLanguage(language),
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // A null, empty or whitespace-only lastUpdated hides the revision line.
                    if (!lastUpdated.isNullOrBlank()) {
                        Text(
                            "${UiText.CONTENT_REVISION.inLanguage(language)}  $lastUpdated",
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    // The chosen language code becomes part of the opened path, so the page shown
                    // matches the current language.
                    OutlinedButton(onClick = { opener.openUri("https://author-site.example/$language/") }) {
                        Text(UiText.VISIT_WEBSITE.inLanguage(language))
                    }
                }
            }
        }
    }
}
