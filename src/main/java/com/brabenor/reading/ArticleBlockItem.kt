/*
 * Renders one article block as a lazy-list row, choosing the composable from the block's type
 * string. Image, caption, attachment and in-text link taps all go through ArticleBody.follow with
 * the same anchors, scope, list state, context, opener and attachment callback captured in the
 * constructor. Images fall back to ReaderAttachment when no image renderer is given. Link blocks
 * are checked in a fixed order: known article attachments first, then publication files, then the
 * optional custom attachment renderer.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the article, renderers, navigation dependencies and text scale once, so each row only
 * needs its index.
 */
internal class ArticleBlockItem(
    private val article: Entry,
    private val imageContent: @Composable ((Block) -> Unit)?,
    private val language: String,
    private val anchors: Map<String, Int>,
    private val scope: CoroutineScope,
    private val state: LazyListState,
    private val onOpenAttachment: (String) -> Boolean,
    private val context: Context,
    private val opener: UriHandler,
    private val attachmentContent: @Composable ((Block) -> Unit)?,
    private val textScale: Float,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside article.blocks fails here, so callers must size the list from the same
        // blocks.
        val block = article.blocks[index]
        // An "inline-svg" block draws nothing when imageContent is null; any type not matched
        // below is rendered as text.
        when (block.type) {
            "inline-svg" -> imageContent?.invoke(block)
            "image" -> {
                // Without a custom image renderer, the image is shown as an attachment row
                // instead.
                if (imageContent != null) {
                    imageContent(block)
                } else {
                    ReaderAttachment(block, language)
                }
                // The caption is shown only when present and not blank; it is wrapped in a
                // synthetic "caption" block so it gets the same styling and link handling as body
                // text.
                block.figure?.caption?.takeUnless(String::isBlank)?.let { caption ->
                    ReaderTextBlock(
                        Block("caption", caption),
                        article.readingLocale,
                        textScale,
                        { target ->
                            ArticleBody.follow(
                                anchors,
                                article,
                                scope,
                                onOpenAttachment,
                                context,
                                opener,
                                state,
                                target,
                            )
                        },
                        language,
                    )
                }
                // The original-image button appears only when originalUrl contains non-whitespace
                // characters.
                if (block.originalUrl.isNotBlank()) {
                    // The tap sends the URL through the same follow path as in-text links.
                    TextButton({
                        ArticleBody.follow(
                            anchors,
                            article,
                            scope,
                            onOpenAttachment,
                            context,
                            opener,
                            state,
                            block.originalUrl,
                        )
                    }) {
                        // The label comes from localized using the current language and seven
                        // fixed translations.
                        Text(
                            localized(
                                language,
                                "查看原图 ↗",
                                "Open original image ↗",
                                "元画像を開く ↗",
                                "원본 이미지 열기 ↗",
                                "เปิดภาพต้นฉบับ ↗",
                                "Mở ảnh gốc ↗",
                                "Buka gambar asli ↗",
                            ),
                        )
                    }
                }
            }
            "link" -> when {
                // This branch comes first, so a link whose URL exactly equals an attachment's URL
                // becomes a text button even if it is also a publication file.
                article.attachments.any { it.url == block.url } -> TextButton({
                    ArticleBody.follow(
                        anchors,
                        article,
                        scope,
                        onOpenAttachment,
                        context,
                        opener,
                        state,
                        block.url,
                    )
                }) { Text(block.text) }
                // Publication files always use ReaderAttachment, even when a custom
                // attachmentContent is supplied.
                isPublicationFile(block.url) -> ReaderAttachment(block, language)
                // All other links use the custom renderer when one is given and ReaderAttachment
                // otherwise.
                attachmentContent != null -> attachmentContent(block)
                else -> ReaderAttachment(block, language)
            }
            else -> ReaderTextBlock(
                block,
                article.readingLocale,
                textScale,
                { target ->
                    ArticleBody.follow(
                        anchors,
                        article,
                        scope,
                        onOpenAttachment,
                        context,
                        opener,
                        state,
                        target,
                    )
                },
                language,
            )
        }
    }
}
