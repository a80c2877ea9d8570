package com.brabenor.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** A back arrow, or a close icon while the button closes the contents list. */
@Composable
internal fun BackIcon(language: String, closesContents: Boolean) {
    if (closesContents) {
        Icon(Icons.Filled.Close, UiText.CLOSE_CONTENTS.inLanguage(language))
    } else {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, UiText.BACK.inLanguage(language))
    }
}
