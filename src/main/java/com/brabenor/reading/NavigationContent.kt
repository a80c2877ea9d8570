/*
 * Captures the navigation settings once and, on each invocation, forwards them to ReaderNavigation
 * together with the per-call modifier and vertical flag supplied by the layout.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class NavigationContent(
    private val language: String,
    private val tab: Destination,
    private val onTab: (Destination) -> Unit,
    private val collapsed: Boolean,
    private val onExpandNavigation: () -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, vertical: Boolean) { ReaderNavigation(language, tab, onTab, collapsed, vertical, onExpandNavigation, modifier) }
}
