/*
 * Renders one content block as Compose text, choosing its look from block.type and multiplying
 * every font size by the reader scale. A block with a url becomes a single clickable span over its
 * whole text.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One text-like block at the reader's text scale. A block with a url is one link, and a tap on it
 * goes to onLink. locale sets the text's locale, for line breaking and glyph choice.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun ReaderTextBlock(
    block: Block,
    locale: String,
    scale: Float,
    onLink: (String) -> Unit,
    language: String,
) {
    val colors = MaterialTheme.colorScheme
    // isBlank treats a url of only spaces as no url, so such a block stays plain text.
    val text = if (block.url.isBlank()) {
        AnnotatedString(block.text)
    } else {
        buildAnnotatedString {
            val styles = TextLinkStyles(SpanStyle(color = colors.primary, textDecoration = TextDecoration.Underline))
            // A tap anywhere on the text opens the url; the primary color and underline are what
            // mark it as a link.
            withLink(LinkAnnotation.Clickable(block.url, styles) { onLink(block.url) }) { append(block.text) }
        }
    }
    // At scale 1.2, body size 17 sp becomes 20.4 sp and line height 28 sp becomes 33.6 sp. The
    // other types copy this style and override only size, color, weight or slant, so the locale
    // carries over to them.
    val style = TextStyle(
        color = colors.onSurface,
        fontSize = (17 * scale).sp,
        lineHeight = (28 * scale).sp,
        localeList = LocaleList(locale),
    )
    // Unknown types, including an empty one, fall through to plain body text.
    when (block.type) {
        "heading" -> Text(
            text,
            Modifier.semantics { heading() }.padding(top = 8.dp),
            style = style.copy(fontSize = (22 * scale).sp, lineHeight = (30 * scale).sp, fontWeight = FontWeight.Bold),
        )
        "list" -> Row {
            // The bullet column has a fixed 20 dp width, so wrapped lines of the item stay aligned
            // with the text instead of going under the bullet.
            Text("•", style = style, modifier = Modifier.width(20.dp))
            Text(text, style = style)
        }
        "quote" -> Row(Modifier.height(IntrinsicSize.Min)) {
            // fillMaxHeight follows the row's IntrinsicSize.Min height, which is set by the text,
            // so the bar is as tall as the quote.
            Box(Modifier.width(3.dp).fillMaxHeight().background(colors.primary))
            Spacer(Modifier.width(14.dp))
            Text(text, style = style.copy(color = colors.onSurfaceVariant, fontStyle = FontStyle.Italic))
        }
        "caption" -> Text(
            text,
            Modifier.fillMaxWidth(),
            style = style.copy(color = colors.onSurfaceVariant, fontSize = (13 * scale).sp, lineHeight = (20 * scale).sp),
        )
        "code" -> Surface(Modifier.fillMaxWidth(), RoundedCornerShape(8.dp), colors.surfaceVariant) {
            // Code text goes to ReaderTextBlockScroll with the same colors, scale and text, inside
            // a full-width rounded surfaceVariant box.
            ReaderTextBlockScroll(colors, scale, text)
        }
        else -> Text(text, style = style)
    }
}
