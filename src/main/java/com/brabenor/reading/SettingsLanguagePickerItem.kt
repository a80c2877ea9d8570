/*
 * Places the language picker in the settings list, passing language and change callback straight
 * through.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsLanguagePickerItem(
    language: String,
    onLanguageChange: (String) -> Unit
) {
    LanguagePicker(language, onLanguageChange)
}
