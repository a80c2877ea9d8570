/*
 * Renders a block of styled text in a monospace font that scrolls sideways rather than wrapping
 * when lines are wider than the view, sized by the reader's text scale.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ReaderTextBlockScroll(
    colors: ColorScheme,
    scale: Float,
    text: AnnotatedString
) {
    // Font size and line height scale by the same factor, so a scale of 1.5 gives 21sp text on
    // 33sp lines.
    Text(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(14.dp),
        text = text,
        color = colors.onSurfaceVariant,
        fontFamily = FontFamily.Monospace,
        fontSize = (14 * scale).sp,
        lineHeight = (22 * scale).sp
    )
}
