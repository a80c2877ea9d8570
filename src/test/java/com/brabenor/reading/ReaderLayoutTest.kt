/*
 * Checks how ReaderLayout captures a reading position as a pair of numbers plus keys of its block,
 * and how it moves that position onto changed content. It also checks that captured keys survive
 * the transfer file, and how chapter HTML and pack JSON become Block lists. Moved positions are
 * compared as the pair that restore returns after migrate.
 */
package com.brabenor.reading

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test

class ReaderLayoutTest {
    private fun p(text: String) = Block("paragraph", text)

    // Items: 1 Intro, 2 a, 3 b, 4 Two, 5 c, 6 d.
    private val old = listOf(Block("heading", "Intro", id = "intro"), p("a"), p("b"), Block("heading", "Two", id = "two words"), p("c"), p("d"))
    private val before = ReaderLayout(old)
    /**
     * The position on block c, item 5, with 7 as its second number.
     */
    private val atC = before.capture(5, 7)

    private fun ReaderLayout.moved(location: SavedReaderLocation, entryBlocks: List<Block> = emptyList()) =
        restore(migrate(location, entryBlocks))

    @Test
    fun aPositionFollowsItsBlockAcrossChangedContent() {
        assertEquals(5 to 7, before.moved(atC))
        val added = ReaderLayout(listOf(p("new"), p("new 2")) + old)
        // Two blocks added in front shift c from item 5 to item 7; the second number is kept
        // because the block was found.
        assertEquals(7 to 7, added.moved(atC))
        // The same text in another kind of block is still the block.
        assertEquals(6 to 7, ReaderLayout(listOf(p("new")) + old.map { if (it.text == "c") Block("quote", "c") else it }).moved(atC))
        // Gone: the top of its heading; nothing known: the same item.
        assertEquals(6 to 0, ReaderLayout(listOf(p("new"), p("new 2")) + old.filter { it.text != "c" }).moved(atC))
        assertEquals(5 to 7, ReaderLayout(listOf(p("x"))).moved(atC))
        // Repeated: the one nearest the old item.
        assertEquals(7 to 7, ReaderLayout(listOf(p("c")) + List(5) { p("x$it") } + p("c")).moved(atC))
        // Saved without keys: the keys come from the entry's own blocks.
        assertEquals(7 to 7, added.moved(SavedReaderLocation(5, 7, null, null, null, null, null), old))
        // Negative numbers fall back to the first item and a second number of 0.
        assertEquals(0 to 0, before.restore(SavedReaderLocation(-3, -1, null, null, null, null, null)))
    }

    @Test
    fun capturedKeysPassReadingTransferValidation() {
        // Three kinds of position key; item 9 lies past the six items yet still passes validation.
        val positions = mapOf(
            "position:en:journal:first-light" to before.capture(1, 0),
            "book-position:field-notes:ch-1" to atC,
            "book-online-position:zh:field-notes:ch-2" to before.capture(9, 0),
        )
        // A heading with an id keys the position by its anchor rather than by its text.
        assertEquals("anchor:intro", positions.values.first().blockKey)
        val transfer = ReadingTransfer(emptySet(), emptyList(), emptyMap(), emptyMap(), positions, emptyMap())
        assertEquals(positions, ReadingTransfer.read(transfer.encode().inputStream()).positions)
    }

    @Test
    fun chapterHtmlBecomesBlocks() {
        val chapter = BookChapter("c1", "One", "https://reading.example/books/b/en/c1.html", "en")
        // Relative and root-relative URLs resolve against the chapter's URL, and inline tags are
        // flattened into the text. A pre keeps its inner spaces. The paragraph holding only a file
        // link becomes a link block, while the one with a same-page link stays a paragraph. The
        // figure's alt and caption fill one image block, and the blank paragraph is dropped.
        val html = """<article><h1 id="c1">One</h1><p>First <em>line</em>.</p><blockquote><p>Quoted</p></blockquote>
            <ul><li>Item</li></ul><pre>code  kept</pre><p><a href="../files/x.pdf">The file</a></p><p>See <a href="#c1">the start</a>.</p>
            <figure><img src="/media/f.png" alt="A figure"><figcaption>Caption</figcaption></figure><p> </p></article>"""
        assertEquals(
            listOf(
                Block("heading", "One", id = "c1"),
                p("First line."),
                Block("quote", "Quoted"),
                Block("list", "Item"),
                Block("code", "code  kept"),
                Block("link", "The file", "https://reading.example/books/b/files/x.pdf"),
                p("See the start."),
                Block("image", "A figure", "https://reading.example/media/f.png", figure = Figure("Caption")),
            ),
            parseBookChapter(html, BookManifest("b", "B", "1", "en", listOf(chapter)), chapter),
        )
    }

    @Test
    fun packBlocksKeepEveryField() {
        val json = """[{"type":"image","url":"/m.png","description":"d","originalUrl":"/o.png","caption":"c"},
            {"type":"heading","text":"H","id":"h"}]"""
        assertEquals(
            listOf(
                Block("image", url = "https://reading.example/m.png", description = "d", originalUrl = "https://reading.example/o.png", figure = Figure("c")),
                Block("heading", "H", id = "h"),
            ),
            parseMixedBlocks(JSONArray(json)),
        )
    }
}
