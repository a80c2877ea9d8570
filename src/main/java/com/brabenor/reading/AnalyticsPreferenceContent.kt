/*
 * Shows the analytics preference for the current language and the analytics enabled state.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AnalyticsPreferenceContent(
    private val analytics: ReaderAnalytics,
    private val language: MutableState<String>
) {
    @Composable operator fun invoke() {
        // Keyed on analytics, so recompositions reuse one callback reference until the analytics
        // instance changes.
        val onConsent = remember(analytics) { analytics::updateConsent }
        AnalyticsPreference(language.value, analytics.enabled, onConsent)
    }
}
