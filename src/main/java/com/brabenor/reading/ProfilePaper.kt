package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/** The warm paper behind the About panel, in a light or a dark shade after the colour scheme. */
val profilePaper: Color
    @Composable get() = if (MaterialTheme.colorScheme.background.luminance() > 0.5f) Color(0xFFF7F1E6) else Color(0xFF1C1B19)
