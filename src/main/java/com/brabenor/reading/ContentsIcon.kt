/*
 * Draws the list icon for the contents action, using the localized contents label as its content
 * description.
 */
package com.brabenor.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ContentsIcon(language: String) {
    Icon(Icons.AutoMirrored.Filled.List, UiText.CONTENTS.inLanguage(language))
}
