/*
 * Tests how the app starts from its shipped catalog and then refreshes from the server, including
 * the failure banner and Retry when the server is down. The file also defines shared
 * ReadingAppRule extensions that other tests use: clicking an English UiText, going back,
 * scrolling the single list, opening Settings and opening an entry by title. Pull-to-refresh is
 * triggered by a downward swipe on the node that supports scrolling to an index.
 */
package com.brabenor.reading

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule
    val app = ReadingAppRule()

    private val shippedHeadline = "Start reading from real questions"

    @Test
    fun shippedCatalogThenPullToRefreshBringsTheNewerCatalogAndFeed() {
        // Offline at start: the start's own refresh fails quietly and the shipped asset stays.
        app.stopServer()
        app.launch()
        app.waitForText(shippedHeadline)
        app.openSettings()
        // The shipped catalog's date shows in Settings; the scroll fails the test if no such text
        // can be reached.
        app.scrollTo(hasText("2026-11-01", substring = true))
        app.back()
        app.startServer()
        // A downward swipe on the list starts a pull-to-refresh, now against the restarted server.
        app.compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        // The refreshed feed's headline differs from the shipped one by its suffix, which proves
        // the newer catalog replaced the asset.
        app.waitForText("$shippedHeadline (this week)")
        app.openSettings()
        app.scrollTo(hasText("2026-11-08", substring = true))
    }

    @Test
    fun refreshWithTheServerStoppedShowsTheBannerAndRetry() {
        app.stopServer()
        app.launch()
        // With the server down at start, the start's refresh fails without showing the banner;
        // only a manual refresh shows it.
        assertFalse(app.compose.hasNode(failed))
        app.compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        app.waitForText(failed)
        app.startServer()
        app.compose.onNodeWithText("Retry").performClick()
        app.waitForText("$shippedHeadline (this week)")
        assertFalse(app.compose.hasNode(failed))
    }

    /**
     * Initialized when the class is built, so the tests can use it even though it is declared
     * after them.
     */
    private val failed = "Refresh failed. Saved content is available."
}

/**
 * Clicks the node showing the English text of the given UiText.
 */
internal fun ReadingAppRule.click(text: UiText) = compose.onNodeWithText(text.inLanguage("en")).performClick()

internal fun ReadingAppRule.back() = compose.onNodeWithContentDescription(UiText.BACK.inLanguage("en")).performClick()

/**
 * onNode requires exactly one node with a scroll-to-index action, so this works only on screens
 * with a single such list.
 */
internal fun ReadingAppRule.scrollTo(matcher: SemanticsMatcher) =
    compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)

/** Discover's Settings button. */
internal fun ReadingAppRule.openSettings() = click(UiText.SETTINGS)

/**
 * Waits for the title, then scrolls to it, because a lazy list composes only the rows it shows,
 * and then clicks it.
 */
internal fun ReadingAppRule.openEntry(title: String) {
    waitForText(title)
    scrollTo(hasText(title))
    compose.onNodeWithText(title).performClick()
}
