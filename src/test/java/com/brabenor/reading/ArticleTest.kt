/*
 * Adds helpers to ReadingAppRule for the one scrollable list, opening an entry from Discover,
 * tapping texts, showing the reader's bar and reading a text's font size, and uses them in
 * ArticleTest on a 411 by 891 dp screen. Articles come from JSON files under app.site, which serve
 * rewrites per test so each test fixes the blocks it needs. The tests cover loading and retry,
 * links inside the article, to the web and to another entry, back navigation, bookmarks, text
 * size, the reader's menu, position restore across versions, contents and image originals.
 */
package com.brabenor.reading

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The one list on screen (Discover, or the reader's). */
internal fun ReadingAppRule.list() = compose.onNode(hasScrollToNodeAction())

/** Opens the entry with this title from the Discover list, as a tap would. */
internal fun ReadingAppRule.open(title: String) {
    // The catalog loads after launch, so the scroll is retried until it finds the title or 15 s
    // pass; the tap then goes to the first node with the title, since it may show more than once.
    compose.waitUntil(15_000) { runCatching { list().performScrollToNode(hasText(title)) }.isSuccess }
    compose.onAllNodes(hasText(title)).onFirst().performClick()
}

/** Scrolls the list to this text and taps it. */
internal fun ReadingAppRule.press(text: String) {
    // Scrolling may bring back the reader's bar, which moves the list: scroll again once it shows.
    repeat(2) { list().performScrollToNode(hasText(text)) }
    // click fails unless exactly one node carries the text.
    click(text)
}

/** Brings back the reader's bar, which is hidden at the top of the text. */
internal fun ReadingAppRule.controls() {
    // Taps the Reading controls text only when it is on screen, so calling this while the bar
    // already shows does nothing.
    if (compose.hasNode("Reading controls")) compose.onNodeWithText("Reading controls").performClick()
}

internal fun ReadingAppRule.click(text: String) = compose.onNodeWithText(text).performClick()

internal fun ReadingAppRule.clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

internal fun ReadingAppRule.fontSize(text: String): Float {
    val layouts = mutableListOf<TextLayoutResult>()
    // The semantics action fills layouts with the text's layout results; the first one's style
    // gives the size in sp.
    compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    return layouts.first().layoutInput.style.fontSize.value
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ArticleTest {
    @get:Rule
    val app = ReadingAppRule()

    /**
     * The article's page address, expected in the clipboard, at the end of the share text and in
     * the in-app browser.
     */
    private val url = "https://reading.example/en/journal/first-light/"
    private val first = "Each morning, write three lines about what you learned yesterday."
    private val closing = "Close the notebook when you are done."

    /**
     * Has the stand-in serve First light as a heading, [added] new paragraphs, "Paragraph 1" to
     * "Paragraph 40" (number [revised] reworded) and [tail].
     */
    private fun serve(added: Int = 0, revised: Int = 0, vararg tail: String) {
        // Example: serve(added = 10, revised = 29) gives the heading, Added 1 to Added 10,
        // Paragraph 1 to 28, Revised 29 and Paragraph 30 to 40, so Paragraph 30 moves from block
        // 31 to block 41.
        val paragraphs = List(added) { "Added ${it + 1}" } +
            List(40) { if (it + 1 == revised) "Revised ${it + 1}" else "Paragraph ${it + 1}" }
        // The heading has id one, which a link with url #one points to; texts go into the JSON
        // unescaped, so they must not hold quotes or backslashes.
        val blocks = listOf("""{"type":"heading","id":"one","text":"Part one"}""") +
            paragraphs.map { """{"type":"paragraph","text":"$it"}""" } + tail
        File(app.site, "api/articles/en/journal/first-light.json")
            .writeText("""{"id":"journal:first-light","locale":"en","blocks":[${blocks.joinToString(",")}]}""")
    }

    private fun link(text: String, target: String) = """{"type":"paragraph","text":"$text","url":"$target"}"""

    private fun openFirstLight(waitFor: String = first) {
        app.open("First light")
        app.waitForText(waitFor)
    }

    /** How far this paragraph is below the top of the reader's list. */
    private fun below(text: String) =
        app.compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top - app.list().fetchSemanticsNode().boundsInRoot.top

    @Test
    fun openingAnEntryShowsItsTitleAndBlocksFromTheStandIn() {
        app.launch()
        openFirstLight()
        // The title must show as a heading, not just as text.
        app.compose.onAllNodes(hasText("First light") and isHeading()).onFirst().assertExists()
        // performScrollToNode fails when no node has the text, so this checks that the last
        // paragraph is in the list.
        app.list().performScrollToNode(hasText(closing))
    }

    @Test
    fun retryAfterAFailedLoadLoadsTheArticle() {
        app.launch()
        app.stopServer()
        // With the server stopped the load fails, and the wait is for the Retry button instead of
        // the article text.
        openFirstLight("Retry")
        assertFalse(app.compose.hasNode(first))
        app.startServer()
        app.click("Retry")
        app.waitForText(first)
    }

    @Test
    fun aLinkToAHeadingInTheArticleScrollsThere() {
        serve(tail = arrayOf(link("Back to part one", "#one")))
        app.launch()
        openFirstLight("Paragraph 1")
        app.list().performScrollToNode(hasText("Back to part one"))
        // After scrolling past 40 paragraphs the heading is off screen, so seeing it again proves
        // the link scrolled.
        assertFalse(app.compose.onNodeWithText("Part one").isDisplayed())
        app.click("Back to part one")
        app.compose.waitUntil(5_000) { app.compose.onNodeWithText("Part one").isDisplayed() }
    }

    @Test
    fun anExternalLinkOpensTheInAppBrowser() {
        serve(tail = arrayOf(link("Elsewhere", "https://example.org/elsewhere")))
        app.launch()
        openFirstLight("Paragraph 1")
        app.list().performScrollToNode(hasText("Elsewhere"))
        app.click("Elsewhere")
        // The in-app browser shows the target address together with the open-in-browser action.
        app.waitForText("https://example.org/elsewhere")
        app.compose.onNodeWithText(UiText.OPEN_BROWSER.inLanguage("en")).assertExists()
    }

    @Test
    fun backAfterFollowingALinkToAnotherEntryShowsTheFirstAgainThenCloses() {
        // A link to a catalog page on the same site opens that entry in the reader rather than in
        // the browser.
        serve(tail = arrayOf(link("Reading slowly", "https://reading.example/en/blog/reading-slowly/")))
        val scenario = app.launch()
        openFirstLight("Paragraph 1")
        app.press("Reading slowly")
        app.waitForText("Read one page, then pause.")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The first back returns to First light near its end, where the link was; the second
        // closes the reader.
        app.waitForText("Paragraph 40")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
        assertFalse(app.compose.hasNode("Paragraph 40"))
    }

    @Test
    fun saveAndUnsaveChangeTheSavedList() {
        app.launch()
        openFirstLight()
        app.controls()
        app.clickIcon(UiText.BOOKMARK.inLanguage("en"))
        // Bookmarks are kept as the saved string set of entry ids.
        assertEquals(setOf("journal:first-light"), app.preferences.getStringSet("saved", null))
        app.clickIcon(UiText.REMOVE_BOOKMARK.inLanguage("en"))
        assertEquals(emptySet<String>(), app.preferences.getStringSet("saved", null))
        app.compose.onNodeWithContentDescription(UiText.BOOKMARK.inLanguage("en")).assertExists()
    }

    @Test
    fun theTextSizeChangesTheTextAndIsKept() {
        app.launch()
        openFirstLight()
        assertEquals(17f, app.fontSize(first))
        app.controls()
        app.clickIcon(UiText.TEXT_SIZE.inLanguage("en"))
        app.click(UiText.LARGE.inLanguage("en"))
        // LARGE is 1.2 times the default: 17 sp times 1.2 is 20.4 sp.
        assertEquals(20.4f, app.fontSize(first), 0.01f)
        app.launch()
        openFirstLight()
        assertEquals(20.4f, app.fontSize(first), 0.01f)
    }

    @Test
    fun theMenuCopiesAndSharesTheLink() {
        app.launch()
        openFirstLight()
        app.controls()
        app.clickIcon(UiText.READER_MORE.inLanguage("en"))
        app.click(UiText.COPY_ARTICLE_LINK.inLanguage("en"))
        val clipboard = app.context.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard!!.primaryClip!!.getItemAt(0).text)
        app.clickIcon(UiText.READER_MORE.inLanguage("en"))
        app.click(shareText("en"))
        // The share action starts a chooser; the ACTION_SEND intent it wraps must end its text
        // with the article address.
        val chooser = shadowOf(app.context as Application).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(url))
    }

    @Test
    fun aPositionIsRestoredAndStaysOnItsBlockInAChangedVersion() {
        serve()
        val scenario = app.launch()
        openFirstLight("Paragraph 1")
        app.list().performScrollToNode(hasText("Paragraph 30"))
        // Offset of the paragraph from the list's top in pixels, compared with a 1 px tolerance
        // after each reopening.
        val at = below("Paragraph 30")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openFirstLight("Paragraph 30")
        assertEquals(at, below("Paragraph 30"), 1f)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Ten paragraphs added above it and the one before it reworded, so the changed version shows.
        serve(added = 10, revised = 29)
        // Waiting for Revised 29 ensures the changed version shows before the offset is compared;
        // Paragraph 30 is now ten blocks further down, so the same offset means the position
        // follows the block and not its index.
        openFirstLight("Revised 29")
        assertEquals(at, below("Paragraph 30"), 1f)
    }

    @Test
    fun contentsListsTheHeadingsAndPickingOneScrollsThere() {
        serve(tail = arrayOf("""{"type":"heading","id":"two","text":"Part two"}"""))
        app.launch()
        openFirstLight("Paragraph 1")
        app.click(UiText.CONTENTS.inLanguage("en"))
        // The heading must be listed inside the contents dialog, not only found in the article.
        app.compose.onNode(hasText("Part one") and hasAnyAncestor(isDialog())).assertExists()
        app.compose.onNode(hasText("Part two") and hasAnyAncestor(isDialog())).performClick()
        app.compose.waitUntil(5_000) { app.compose.hasNode("Part two") && app.compose.onNodeWithText("Part two").isDisplayed() }
    }

    @Test
    fun anImageShowsItsCaptionAndOpensItsOriginal() {
        val file = File(app.site, "api/articles/en/papers/attention-notes.json")
        // Inserts an originalUrl before the caption key of the served papers article, so its
        // figure offers the original image.
        file.writeText(file.readText().replace("\"caption\"", "\"originalUrl\": \"https://example.org/figure-1.png\", \"caption\""))
        app.launch()
        app.open("The cost of attention")
        app.waitForText("Figure 1: attention over a day")
        app.press("Open original image ↗")
        // Tapping the original shows its address in the in-app browser.
        app.waitForText("https://example.org/figure-1.png")
    }

    @Test
    fun openInBrowserFromTheMenuOpensTheArticleInTheInAppBrowser() {
        app.launch()
        openFirstLight()
        app.controls()
        app.clickIcon(UiText.READER_MORE.inLanguage("en"))
        app.click("Open in browser")
        // The menu must open the article's own page address, shown with the open-in-browser
        // action.
        app.waitForText(url)
        app.compose.onNodeWithText(UiText.OPEN_BROWSER.inLanguage("en")).assertExists()
    }
}
