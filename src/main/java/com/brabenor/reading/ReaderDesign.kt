/*
 * Provides shared Compose building blocks for the reader screens: a clickable outlined card and
 * two text styles that mark themselves as headings for accessibility services.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ReaderCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Passing onClick to Surface makes the whole card one click target, and content is handed over
    // without padding, so callers add their own inner spacing.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        content = content,
    )
}

@Composable
fun PageTitle(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is extended with heading semantics rather than replaced, so screen
    // readers can jump between titles; negative letter spacing tightens the large black-weight
    // glyphs.
    Text(
        text = text,
        modifier = modifier.semantics { heading() },
        fontSize = 36.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = (-0.9).sp,
        lineHeight = 44.sp,
    )
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    // Section-level heading with the same heading semantics but default letter spacing.
    Text(
        text = text,
        modifier = modifier.semantics { heading() },
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 28.sp,
    )
}
