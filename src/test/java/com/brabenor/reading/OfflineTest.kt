/*
 * Tests offline storage: articles saved on opening, the storage total in Settings and clearing it,
 * and packs installed from Downloads, including one refused for a bad digest. It also covers
 * opening an installed book's chapters, and opening attachments first by their public URL and then
 * from the saved copy through a content URI. Articles are reached by typing a query into Explore's
 * search field. tap waits for text and clicks its first match, and scrollTo tries every scrollable
 * list until one reaches the target. Stopping the server after saving shows that later reads come
 * from local files.
 */
package com.brabenor.reading

import android.app.Application
import android.content.Intent
import android.provider.OpenableColumns
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    @get:Rule
    val app = ReadingAppRule()

    /**
     * The paper's title, found on Explore by searching for "attention".
     */
    private val paper = "The cost of attention"
    // The served article's version, shown beside the catalog's date once the article has loaded.
    private val loaded = "2026-11-01"

    @Test
    fun articleSavedOfflineOpensWithTheStandInStopped() {
        app.launch()
        openArticle(paper, "attention")
        // The offline label must appear before the server stops, so the stored copy exists when
        // the article is opened again.
        app.waitForText(UiText.OFFLINE_ARTICLE.inLanguage("en"))
        app.stopServer()
        app.launch()
        openArticle(paper, "attention")
        // The version date shows only after the article has loaded, here from the stored copy.
        app.waitForText(loaded, substring = true)
    }

    @Test
    fun settingsShowStorageAndClearEmptiesItAfterConfirming() {
        val scenario = app.launch()
        openArticle(paper, "attention")
        app.waitForText(UiText.OFFLINE_ARTICLE.inLanguage("en"))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap(UiText.DISCOVER.inLanguage("en"))
        tap(UiText.SETTINGS.inLanguage("en"))
        val clear = OfflineText.CLEAR.inLanguage("en")
        scrollTo(clear)
        // Sums the bytes of every file under the offline folder. The Settings text must equal
        // bookSizeText of that same total.
        val used = File(app.context.filesDir, "offline").walk().filter(File::isFile).sumOf(File::length)
        assertTrue(used > 0)
        app.waitForText(OfflineText.STORAGE.inLanguage("en", bookSizeText(used)))
        tap(clear)
        app.waitForText("Clear offline content?")
        // The confirmation dialog alone removes nothing; the stored article is still present.
        assertNotNull(storedArticle(app.context, "papers:attention-notes", "en"))
        // The Clear button inside the dialog, not the Settings row with the same word.
        app.compose.onNode(hasText("Clear") and hasAnyAncestor(isDialog())).performClick()
        // After confirming, storage reads as the size text for zero bytes and the article is gone.
        app.waitForText(OfflineText.STORAGE.inLanguage("en", bookSizeText(0)))
        assertNull(storedArticle(app.context, "papers:attention-notes", "en"))
    }

    @Test
    fun packInstalledFromDownloadsIsListedAndItsBookOpensWithTheStandInStopped() {
        installPack()
        app.waitForText(OfflineText.SAVED.inLanguage("zh"), substring = true)
        app.stopServer()
        app.launch()
        openArticle("田野笔记", "田野", "zh")
        scrollTo(BookText.READ_BOOK.inLanguage("zh"))
        tap(BookText.READ_BOOK.inLanguage("zh"))
        app.waitForText("清早出发，带一本本子。")
    }

    @Test
    fun aChapterRowOfTheInstalledPacksPanelOpensThatChapter() {
        installPack()
        app.launch()
        openArticle("田野笔记", "田野", "zh")
        // A chapter row in the installed pack's panel; tapping it must open that chapter's text.
        scrollTo("河边")
        tap("河边")
        app.waitForText("中午到了河边。")
    }

    @Test
    fun packWithAWrongDigestIsRefusedAndNothingInstalled() {
        app.launch()
        openDownloads("en")
        // Requiring a click action skips plain text nodes that happen to show the Install label.
        val install = hasText(OfflineText.INSTALL.inLanguage("en")) and hasClickAction()
        app.waitForText("损坏的包")
        // The index lists the intact pack first, then the broken one.
        app.compose.onAllNodes(install)[1].performClick()
        app.waitForText("Pack digest mismatch")
        // Both Install buttons remain, so neither pack turned into an installed one.
        assertEquals(2, app.compose.onAllNodes(install).fetchSemanticsNodes().size)
        assertEquals(emptySet<String>(), PortableOffline(app.context).installedIds())
    }

    @Test
    fun attachmentOpensInTheBrowserAtItsPublicUrlThenFromTheCacheOnceSaved() {
        val scenario = app.launch()
        openArticle(paper, "attention")
        app.waitForText(UiText.OFFLINE_ARTICLE.inLanguage("en"))
        scrollTo("Full paper (PDF)")
        tap("Full paper (PDF)")
        app.waitForText("https://reading.example/files/attention-notes.pdf")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The entry's save button, not the image card that also reads "Save offline".
        val save = hasText(OfflineText.SAVE.inLanguage("en")) and !hasText("A simple curve")
        scrollTo(save)
        app.compose.onNode(save).performClick()
        val files = File(app.context.filesDir, "offline/files")
        // list() is null while the folder does not exist, so orEmpty keeps the wait going until a
        // file arrives.
        app.compose.waitUntil(15_000) { files.list().orEmpty().isNotEmpty() }
        app.stopServer()
        scrollTo("Full paper (PDF)")
        tap("Full paper (PDF)")
        // With the server stopped, the attachment must open as a view intent on a content URI.
        val intent = shadowOf(app.context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        // FileProvider answers the size of the file the link resolves to.
        val size = app.context.contentResolver.query(intent.data!!, arrayOf(OpenableColumns.SIZE), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        // The cached file must be the same size as the file the server serves.
        assertEquals(File(app.site, "files/attention-notes.pdf").length(), size)
    }

    /** Installs the stand-in's first pack from Downloads; its packs are Chinese, and a pack serves the entries of its locale. */
    private fun installPack() {
        // The language is stored before launch so the app starts in Chinese.
        app.preferences.edit().putString("language", "zh").commit()
        app.launch()
        openDownloads("zh")
        // The first clickable Install button; the Remove label then shows the pack is installed.
        app.compose.onAllNodes(hasText(OfflineText.INSTALL.inLanguage("zh")) and hasClickAction()).onFirst().performClick()
        app.waitForText(OfflineText.REMOVE.inLanguage("zh"))
    }

    private fun openDownloads(language: String) {
        tap(UiText.EXPLORE.inLanguage(language))
        // Picks the Downloads shortcut label for the given language.
        tap(localized(language, "离线下载", "Downloads", "ダウンロード", "다운로드", "ดาวน์โหลด", "Tải xuống", "Unduhan"))
        app.waitForText(OfflineText.INSTALL.inLanguage(language))
    }

    private fun openArticle(title: String, query: String, language: String = "en") {
        tap(UiText.EXPLORE.inLanguage(language))
        // The search field is the only node on Explore that accepts text input.
        app.compose.onNode(hasSetTextAction()).performTextInput(query)
        app.waitForText(title)
        tap(title)
    }

    private fun tap(text: String) {
        app.waitForText(text)
        // The first match is taken because the same text can appear in several nodes.
        app.compose.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
    }

    /** Scrolls the list that can reach text (a lazy list composes only what it shows). */
    private fun scrollTo(node: SemanticsMatcher) {
        val lists = app.compose.onAllNodes(hasScrollToNodeAction())
        val count = lists.fetchSemanticsNodes().size
        for (index in 0 until count) {
            // A list that cannot reach the node throws, and the next list is tried; the first
            // success ends the search.
            if (runCatching { lists[index].performScrollToNode(node) }.isSuccess) return
        }
        // Fails with the matcher named when no list can reach it.
        throw AssertionError("No list reaches $node")
    }

    private fun scrollTo(text: String) = scrollTo(hasText(text))
}
