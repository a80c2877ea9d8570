/*
 * Draws one FilterChip per entry of readerScales in a row 8 dp apart. It marks the chip whose
 * value matches the current scale and reports a tap by that chip's scale value.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Label and scale pairs in display order; a scale of 1.2 turns ReaderTextBlock's 17 sp body text
 * into 20.4 sp.
 */
private val readerScales = listOf(UiText.COMPACT to 0.9f, UiText.STANDARD to 1f, UiText.LARGE to 1.2f)

/**
 * The three article text scales; a scale within 0.01 of the current one is marked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReaderSizeButtons(currentScale: Float, language: String, onScaleChange: (Float) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        readerScales.forEach { (label, value) ->
            FilterChip(
                selected = abs(currentScale - value) < 0.01f,
                onClick = { onScaleChange(value) },
                label = { Text(label.inLanguage(language)) },
            )
        }
    }
}
