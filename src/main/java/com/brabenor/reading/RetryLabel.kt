/*
 * Renders the retry label in the current language by passing seven fixed translations to
 * localized. The language state is read on every composition.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RetryLabel(
    private val language: MutableState<String>,
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(localized(language.value, "重试", "Retry", "再試行", "다시 시도", "ลองใหม่", "Thử lại", "Coba lagi"))
    }
}
