package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Gives content the colours and type of the stored theme ("system", "light" or "dark"). ReadingApp
 * applies the live setting again inside, so a change made in Settings shows at once.
 */
@Composable
fun ProvideReaderAppearance(preferences: SharedPreferences, content: @Composable () -> Unit) {
    val theme = preferences.getString("theme", "system")
    val dark = theme == "dark" || (theme == "system" && isSystemInDarkTheme())
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, typography = ReadingTypography, content = content)
}
