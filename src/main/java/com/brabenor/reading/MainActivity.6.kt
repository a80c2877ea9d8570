package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Centered brand mark and localized placeholder title on the surface container background. */
@Composable
private fun ReaderPlaceholder(
    language: String,
    modifier: Modifier
) {
    // The background is chained onto the caller's modifier, so it fills whatever size the caller
    // gives, and the content is centered inside that area.
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceContainer),
        contentAlignment = Alignment.Center
    ) {
        // The padding keeps the mark and title away from the edges of a small area.
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BrandMark(Modifier.size(42.dp))
            Spacer(Modifier.height(16.dp))
            // The title follows the language argument, so a new value recomposes with that
            // translation.
            Text(UiText.READER_PLACEHOLDER.inLanguage(language), style = MaterialTheme.typography.titleLarge)
        }
    }
}
