/*
 * Adapts a string callback to UriHandler: every openUri goes straight to openLink.
 */
package com.brabenor.reading

import androidx.compose.ui.platform.UriHandler

internal class LinkHandler(private val openLink: (String) -> Unit) : UriHandler {
    override fun openUri(uri: String) = openLink(uri)
}
