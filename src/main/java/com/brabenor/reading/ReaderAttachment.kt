/*
 * Builds the card from the block alone, reading only its type, text, description and url. The type
 * picks the icon and the label, and any type other than image shows as a link.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

/**
 * The default card for an image or file link: its text (or the file name) under a Figure or Link
 * label. A tap opens the link through LocalUriHandler.
 */
@Composable
internal fun ReaderAttachment(block: Block, language: String) {
    val uriHandler = LocalUriHandler.current
    val image = block.type == "image"
    // With a blank url the tap does nothing, rather than opening an empty link.
    ReaderCard(
        onClick = { if (block.url.isNotBlank()) uriHandler.openUri(block.url) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, since the label above the name already states
            // the kind.
            Icon((if (image) ReaderGlyph.Paper else ReaderGlyph.Download).icon, null)
            Column(Modifier.weight(1f)) {
                Text(
                    (if (image) UiText.FIGURE else UiText.LINK).inLanguage(language),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The name falls back from text to description to the URL's last segment. For
                // example, blank text and description with url /media/a.pdf shows a.pdf.
                Text(
                    block.text.ifBlank { block.description }.ifBlank { block.url.substringAfterLast('/') },
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
