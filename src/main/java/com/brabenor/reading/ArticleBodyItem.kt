/*
 * Renders the header row at the top of an article list: the heading, with its offline controls and
 * loading/retry state, then an optional contents button, then a fixed gap.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds the header's inputs so the list can draw the row without arguments.
 */
internal class ArticleBodyItem(
    private val article: Entry,
    private val language: String,
    private val offlineControls: @Composable () -> Unit,
    private val loading: Boolean,
    private val onRetry: () -> Unit,
    private val onOutline: (() -> Unit)?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The loading flag and retry callback are passed through unchanged for the heading to use.
        ArticleHeading(article, language, offlineControls, loading, onRetry)
        onOutline?.let {
            // The contents button appears only when onOutline is non-null and is at least 48dp
            // tall.
            TextButton(it, Modifier.heightIn(min = 48.dp)) {
                Icon(Icons.AutoMirrored.Filled.List, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(UiText.CONTENTS.inLanguage(language))
            }
        }
        // The 24dp gap is always added, whether or not the contents button is shown.
        Spacer(Modifier.height(24.dp))
    }
}
