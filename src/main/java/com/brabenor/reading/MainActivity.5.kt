package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ReaderTabItem(
    destination: Destination,
    selected: Boolean,
    language: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 52.dp
) {
    // The AI destination always shows "AI" in every language.
    val label = if (destination == Destination.AI) "AI"
    else destination.label.inLanguage(language)
    // Modifier order matters here. The minimum size keeps the touch target at least 52 by 50 dp
    // even for short labels. Padding comes after clickable, so the padded area still takes taps.
    // The selected state is exposed to accessibility alongside the Tab role.
    Column(
        modifier = modifier
            .sizeIn(minWidth = width, minHeight = 50.dp)
            .semantics { this.selected = selected }
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The icon has no content description because the text below already names the tab.
        Icon(destination.glyph.icon, null, modifier = Modifier.size(26.dp).background(if (selected) MaterialTheme.colorScheme.surfaceContainerHigh else Color.Transparent, CircleShape).padding(2.dp))
        // One line with an ellipsis keeps all tabs the same height when a label runs long.
        Text(label, fontSize = 10.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}
