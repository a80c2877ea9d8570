package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The Links panel: the site's link directory for the language; a link opens through onOpen.
 */
@Composable
internal fun NativeLinksScreen(language: String, onOpen: (String) -> Unit, onClose: () -> Unit, modifier: Modifier) {
    ContentDirectory("/api/links/$language.json", navigationTitle(language), language, onClose, onOpen, modifier)
}
