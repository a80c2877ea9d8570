package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Colours of the Dashboard panel; the shell also fills the area around the panel with background. */
object DashboardTheme {
    val background: Color
        @Composable get() = MaterialTheme.colorScheme.surfaceContainer
}
