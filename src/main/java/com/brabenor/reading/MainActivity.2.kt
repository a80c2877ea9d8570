package com.brabenor.reading

import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Roles not passed here, such as secondary, tertiary and error, keep the Material 3 baseline light
 * values.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF111111),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F3FE),
    onPrimaryContainer = Color(0xFF172331),
    secondaryContainer = Color(0xFFF0F0F1),
    onSecondaryContainer = Color(0xFF222222),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF0D0D0D),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF0D0D0D),
    surfaceVariant = Color(0xFFF6F6F7),
    onSurfaceVariant = Color(0xFF65656A),
    outline = Color(0xFF737378),
    outlineVariant = Color(0xFFE3E3E5),
    surfaceContainer = Color(0xFFF3F3F4),
    surfaceContainerHigh = Color(0xFFE9E9EA)
)

/**
 * Sets the same roles as LightColors, so both themes change the same set of roles.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFF5F5F5),
    onPrimary = Color(0xFF18191A),
    primaryContainer = Color(0xFF263748),
    onPrimaryContainer = Color(0xFFE3EDFC),
    secondaryContainer = Color(0xFF2E2F32),
    onSecondaryContainer = Color(0xFFF5F5F5),
    background = Color(0xFF1F2022),
    onBackground = Color(0xFFF5F5F5),
    surface = Color(0xFF1F2022),
    onSurface = Color(0xFFF5F5F5),
    surfaceVariant = Color(0xFF313334),
    onSurfaceVariant = Color(0xFFB6B7BA),
    outline = Color(0xFFA1A2A6),
    outlineVariant = Color(0xFF414145),
    surfaceContainer = Color(0xFF2E2F32),
    surfaceContainerHigh = Color(0xFF37383B)
)

/**
 * Styles left out here keep the Material 3 defaults. bodyLarge uses 28sp lines on 17sp text, about
 * 1.65 times the size, which leaves loose spacing for long reading.
 */
private val ReadingTypography = Typography(
    headlineMedium = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 29.sp,
        lineHeight = 38.sp
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 22.sp,
        lineHeight = 30.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 17.sp,
        lineHeight = 28.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.5.sp
    )
)

/**
 * Any reader not under a provider gets 0.dp, so no space is reserved for the dock.
 * compositionLocalOf means a new provided value recomposes only the places that read it.
 */
private val LocalMusicDockInset = compositionLocalOf { 0.dp }
private val MusicDockGap = 6.dp
