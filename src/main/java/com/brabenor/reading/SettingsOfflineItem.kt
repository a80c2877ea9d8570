/*
 * Renders caller-supplied offline settings content as a lazy list item, adding nothing around it.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsOfflineItem(offlineSettings: @Composable () -> Unit) {
    offlineSettings()
}
