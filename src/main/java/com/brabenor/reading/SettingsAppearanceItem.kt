/*
 * Shows a theme section with system, light and dark options, marks the one equal to the current
 * theme string, and reports a tap through onThemeChange with that option's key.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.SettingsAppearanceItem(
    language: String,
    theme: String,
    onThemeChange: (String) -> Unit
) {
    PreferenceSection(UiText.APPEARANCE.inLanguage(language)) {
        // Each click lambda is remembered, keyed on onThemeChange, so it is rebuilt only when the
        // callback changes; any other theme value leaves no option selected.
        PreferenceOption(
            title = UiText.DEVICE_THEME.inLanguage(language),
            selected = theme == "system",
            onClick = remember(onThemeChange) { { onThemeChange("system") } }
        )
        PreferenceOption(
            title = UiText.LIGHT.inLanguage(language),
            selected = theme == "light",
            onClick = remember(onThemeChange) { { onThemeChange("light") } }
        )
        PreferenceOption(
            title = UiText.DARK.inLanguage(language),
            selected = theme == "dark",
            onClick = remember(onThemeChange) { { onThemeChange("dark") } }
        )
    }
}
