/*
 * Exercises the book reader end to end under Robolectric, driving the app through ReadingAppRule
 * against a local server whose files under app.site the tests edit before launch. Most tests
 * launch the app, open the Field notes entry through readBook, then use the reader controls and
 * wait for known text to confirm which chapter or state is on screen. Some tests rewrite served
 * files, such as a chapter's HTML or the Chinese manifest. Others stop the server, or point the
 * "reading.origin" system property at a socket that never answers, to reach failure, offline and
 * cancel paths.
 */
package com.brabenor.reading

import android.content.ClipboardManager
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers fix the screen's width and height, so the layout, and the scroll offsets measured
 * in the position test, come out the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BookTest {
    @get:Rule
    val app = ReadingAppRule()

    /**
     * The first sentences of chapters one and two; waiting for one of them is how each test tells
     * which chapter is showing.
     */
    private val one = "We set out early with one notebook."
    private val two = "At noon we reached the river."
    /**
     * The English label of the entry's Read the book button, used both to wait for the entry and
     * to press it.
     */
    private val readBook = BookText.READ_BOOK.inLanguage("en")

    /** Opens Field notes from Discover and presses Read the book. */
    private fun readBook(waitFor: String = one) {
        app.open("Field notes")
        // The entry page loads before the button appears, so pressing it without waiting could
        // find no node.
        app.waitForText(readBook)
        app.press(readBook)
        // Defaults to chapter one's first sentence; callers pass other text when a different
        // chapter or an error is expected to open.
        app.waitForText(waitFor)
    }

    @Test
    fun aBookEntryOffersReadTheBookWhichOpensChapterOne() {
        app.launch()
        readBook()
    }

    @Test
    fun contentsListsTheChaptersAndPickingChapterThreeOpensIt() {
        app.launch()
        readBook()
        app.controls()
        app.clickIcon(UiText.CONTENTS.inLanguage("en"))
        app.compose.onNodeWithText("Setting out").assertExists()
        app.compose.onNodeWithText("By the river").assertExists()
        // Picks the chapter titled Going back from the contents and passes once that chapter's
        // first sentence appears.
        app.click("Going back")
        app.waitForText("We went back in the evening.")
    }

    @Test
    fun nextAndPreviousMoveBetweenChapters() {
        app.launch()
        readBook()
        app.controls()
        app.click("Next chapter")
        app.waitForText(two)
        app.controls()
        app.click("Previous chapter")
        app.waitForText(one)
    }

    @Test
    fun theChapterReadLastOpensNextTime() {
        app.launch()
        readBook()
        app.controls()
        app.click("Next chapter")
        app.waitForText(two)
        // A second launch starts the app again, and readBook(two) then requires the reader to
        // reopen chapter two rather than chapter one.
        app.launch()
        readBook(two)
    }

    @Test
    fun theChapterMenuCopiesAndOpensTheChaptersPublicUrl() {
        val url = "https://reading.example/books/field-notes/en/ch-1.html"
        app.launch()
        readBook()
        app.controls()
        app.clickIcon(UiText.READER_MORE.inLanguage("en"))
        app.click(UiText.COPY_CHAPTER_LINK.inLanguage("en"))
        // The double-bang operators make the test fail outright if the clipboard has no clip,
        // rather than comparing against null.
        assertEquals(url, app.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        app.clickIcon(UiText.READER_MORE.inLanguage("en"))
        app.click("Open in browser")
        // The test passes once the chapter's public URL shows on screen after Open in browser.
        app.waitForText(url)
    }

    @Test
    fun theTextSizeDialogChangesTheText() {
        app.launch()
        readBook()
        // The default text size is 17; after Large, 20.4 is 17 × 1.2, and the 0.01 tolerance
        // absorbs float rounding.
        assertEquals(17f, app.fontSize(one))
        app.controls()
        app.clickIcon(UiText.TEXT_SIZE.inLanguage("en"))
        app.click(UiText.LARGE.inLanguage("en"))
        assertEquals(20.4f, app.fontSize(one), 0.01f)
    }

    @Test
    fun aChapterThatFailsToLoadShowsTheErrorAndRetryLoadsIt() {
        val file = File(app.site, "books/field-notes/en/ch-1.html")
        val html = file.readBytes()
        // The bytes are kept and the file deleted, so the server cannot serve chapter one and the
        // reader shows its error text.
        file.delete()
        app.launch()
        readBook(BookText.CHAPTER_ERROR.inLanguage("en"))
        // The file is restored before Retry, so the retry's request succeeds and chapter one's
        // text appears.
        file.writeBytes(html)
        app.click("Retry")
        app.waitForText(one)
    }

    @Test
    fun downloadSavesTheBookWithProgressAndSizeAndItOpensWithTheStandInStopped() {
        // The pack index offers the book in Chinese; many chapters keep the download visible a while.
        val count = 100
        // The existing manifest is parsed and only its "chapters" array is replaced, so every
        // other field stays as served. All 100 entries point at the same chapter file.
        val manifest = File(app.site, "api/books/field-notes/zh/manifest.json")
        val chapters = JSONArray((1..count).map {
            JSONObject().put("id", "ch-$it").put("title", "第 $it 章").put("url", "/books/field-notes/zh/ch-1.html")
        })
        manifest.writeText(JSONObject(manifest.readText()).put("chapters", chapters).toString())
        app.launch()
        app.open("Field notes")
        app.waitForText(readBook)
        app.press("Download book")
        // Progress text of the form " / 100" must show within 15 seconds while the download is
        // still running.
        app.compose.waitUntil(15_000) { app.compose.hasNode(" / $count", substring = true) }
        // The finished row reads "100 chapters" and may take up to 60 seconds. The next line
        // checks that the same row also gives the size in KB.
        app.waitForText("$count chapters", substring = true, timeout = 60_000)
        app.compose.onNodeWithText("$count chapters", substring = true).assertTextContains(" KB", substring = true)
        // The server is stopped before reading, so the Chinese chapter text can only come from the
        // saved copy.
        app.stopServer()
        app.press(readBook)
        app.waitForText("清早出发，带一本本子。")
    }

    @Test
    fun cancelStopsTheDownloadAlsoWhenPressedAgainWhileARequestHangs() {
        // The cancel button reuses the migration screen's Cancel label.
        val cancel = UiText.MIGRATION_CANCEL.inLanguage("en")
        // This is where the saved book would land; the test requires that it never appears.
        val book = File(app.context.filesDir, "offline/books/field-notes")
        app.launch()
        app.open("Field notes")
        app.waitForText(readBook)
        // A server that accepts and never answers keeps the download's first request open.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("reading.origin", "http://127.0.0.1:${silent.localPort}")
            app.press("Download book")
            app.waitForText(cancel)
            // The first cancel arrives while that request is still hanging.
            app.click(cancel)
            // The origin is restored to the working server before the second cancel, so a download
            // that kept going could succeed and write the book. The check below would then catch
            // it.
            System.setProperty("reading.origin", app.server!!.origin)
            app.click(cancel)
            // waitUntil throws once 5 seconds pass without the book folder appearing, so a failed
            // wait is the expected outcome here.
            assertFalse(runCatching { app.compose.waitUntil(5_000) { book.exists() } }.isSuccess)
        }
        // After the socket closes, the Cancel button must leave within 15 seconds, and nothing may
        // be saved.
        app.compose.waitUntil(15_000) { !app.compose.hasNode(cancel) }
        assertFalse(book.exists())
    }

    @Test
    fun thePositionInAChapterIsRestoredWhenItIsOpenedAgain() {
        // Chapter one is replaced by 40 paragraphs, so the list must scroll to reach Paragraph 30.
        File(app.site, "books/field-notes/en/ch-1.html").writeText(
            "<html><body><article><h1>Setting out</h1>" + (1..40).joinToString("") { "<p>Paragraph $it</p>" } + "</article></body></html>",
        )
        app.launch()
        readBook("Paragraph 1")
        app.list().performScrollToNode(hasText("Paragraph 30"))
        // Measures Paragraph 30's top edge relative to the list's top edge, so the value does not
        // depend on where the list itself sits.
        val top = {
            app.compose.onNodeWithText("Paragraph 30").fetchSemanticsNode().boundsInRoot.top - app.list().fetchSemanticsNode().boundsInRoot.top
        }
        val at = top()
        app.controls()
        app.click("Next chapter")
        app.waitForText(two)
        app.controls()
        app.click("Previous chapter")
        app.waitForText("Paragraph 30")
        // After leaving for chapter two and coming back, the paragraph must sit at the same
        // offset, within one pixel.
        assertEquals(at, top(), 1f)
    }
}
