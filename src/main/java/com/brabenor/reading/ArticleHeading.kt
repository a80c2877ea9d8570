/*
 * Lays out an article's header as one column with 12 dp gaps: a bold title marked as a heading for
 * accessibility, an optional date and version line, an optional summary, the caller's offline
 * controls and, while loading, a spinner beside a Retry button. Each text part is skipped when it
 * has nothing to show, so the column holds only filled parts.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Title, date and version line, summary and offline controls. While loading, a spinner shows next
 * to Retry, because a failed load also stays in the loading state until retried.
 */
@Composable
internal fun ArticleHeading(
    article: Entry,
    language: String,
    offlineControls: @Composable () -> Unit,
    loading: Boolean,
    onRetry: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            article.title,
            Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        // Null or blank values are dropped before joining, so a date D and version V give "D  ·
        // V", while a blank version gives just "D" with no stray separator.
        val meta = listOfNotNull(article.date, article.version).filter(String::isNotBlank).joinToString("  ·  ")
        if (meta.isNotEmpty()) {
            Text(meta, color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        if (article.summary.isNotBlank()) {
            Text(article.summary, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // Drawn before the loading row, so the offline controls sit above the spinner.
        offlineControls()
        if (loading) {
            // Keyed on language, so a language change replaces this state with a fresh one holding
            // the new value.
            val retryLanguage = remember(language) { mutableStateOf(language) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                TextButton(onRetry) { with(RetryLabel(retryLanguage)) { invoke() } }
            }
        }
    }
}
