package com.brabenor.reading

import org.jsoup.Jsoup

private val textTags = setOf("h1", "h2", "h3", "h4", "h5", "h6", "p", "li", "blockquote", "pre", "figcaption")

/**
 * Turns chapter HTML into reader blocks, in document order. Links and images resolve against the
 * chapter's public URL (a bare path, against contentOrigin()). Text inside another text element (a
 * p in a blockquote or li) stays part of the outer block, and a figcaption becomes its image's
 * caption. A paragraph that is a single link becomes a "link" block.
 */
internal fun parseBookChapter(html: String, book: BookManifest, chapter: BookChapter): List<Block> {
    val base = if ("://" in chapter.url) chapter.url else contentOrigin() + "/" + chapter.url.trimStart('/')
    return Jsoup.parse(html, base).body().select("h1, h2, h3, h4, h5, h6, p, li, blockquote, pre, img").mapNotNull { element ->
        val name = element.normalName()
        if (name == "img") {
            return@mapNotNull element.absUrl("src").takeIf(String::isNotEmpty)?.let { url ->
                val caption = element.closest("figure")?.selectFirst("figcaption")?.text()
                Block("image", element.attr("alt"), url, figure = caption?.let(::Figure))
            }
        }
        if (element.parents().any { it.normalName() in textTags }) return@mapNotNull null
        val text = element.text()
        val link = element.select("a[href]").singleOrNull()
        when {
            name == "pre" -> Block("code", element.wholeText())
            name == "p" && link != null && link.text() == text -> Block("link", text, link.absUrl("href"))
            name == "p" -> Block("paragraph", text)
            name == "li" -> Block("list", text)
            name == "blockquote" -> Block("quote", text)
            else -> Block("heading", text, id = element.id())
        }.takeIf { it.text.isNotBlank() }
    }
}
