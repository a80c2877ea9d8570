package com.brabenor.reading

import androidx.compose.runtime.Composable

/**
 * One option per supported language, named by the supportedLanguages value.
 */
@Composable
internal fun LanguagePicker(language: String, onLanguageChange: (String) -> Unit) {
    PreferenceSection(UiText.LANGUAGE.inLanguage(language)) {
        supportedLanguages.forEach { (code, name) ->
            PreferenceOption(title = name, selected = code == language, onClick = { onLanguageChange(code) })
        }
    }
}
