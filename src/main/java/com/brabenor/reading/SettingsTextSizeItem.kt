/*
 * Shows a text size section whose size buttons receive the current scale and pass any chosen scale
 * straight to onTextScaleChange, with labels in the given language.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsTextSizeItem(
    language: String,
    textScale: Float,
    onTextScaleChange: (Float) -> Unit
) {
    PreferenceSection(UiText.TEXT_SIZE.inLanguage(language)) {
        ReaderSizeButtons(
            currentScale = textScale,
            language = language,
            onScaleChange = onTextScaleChange
        )
    }
}
