/*
 * Shows the settings page title and description, both looked up in the current language.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsHeadingItem(language: String) {
    ReaderPageHeading(
        UiText.READING_SETTINGS.inLanguage(language),
        UiText.SETTINGS_DESCRIPTION.inLanguage(language)
    )
}
