/*
 * Holds the shell steps shared with TabsTest, then checks the shell. The checks cover navigation,
 * panels, opening and closing the reader, a saved entry surviving a restart, layouts for a wide
 * window and a fold, and the opening overlay. Tabs are told apart from page nodes with the same
 * text by their Tab role, and list items are reached by scrolling until the list holds them. One
 * test composes ReadingApp directly to show the catalog error that MainActivity would pass on.
 */
package com.brabenor.reading

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.FileNotFoundException
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import android.graphics.Rect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.view.drawToBitmap
import com.brabenor.reading.ShellSteps.click
import com.brabenor.reading.ShellSteps.en
import com.brabenor.reading.ShellSteps.openTab
import com.brabenor.reading.ShellSteps.page
import com.brabenor.reading.ShellSteps.scrollTo
import com.brabenor.reading.ShellSteps.tab
import androidx.test.core.app.ActivityScenario
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Steps through the shell as a user takes them, shared by ShellTest and TabsTest. */
object ShellSteps {
    /**
     * English text of a UiText, the language the rule stores by default.
     */
    fun en(text: UiText) = text.inLanguage("en")

    /** A tab of the navigation, told apart from chips and titles with the same text. */
    fun ReadingAppRule.tab(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /** Opens a tab, expanding the navigation first when scrolling has collapsed it. */
    fun ReadingAppRule.openTab(label: String) {
        val expand = hasContentDescription("Expand navigation")
        // The expand button is clicked only when present, so the step works whether or not the
        // navigation is collapsed.
        if (compose.onAllNodes(expand).fetchSemanticsNodes().isNotEmpty()) compose.onNode(expand).performClick()
        tab(label).performClick()
    }

    /** Text that is not a tab of the navigation. */
    fun page(text: String) = hasText(text) and !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /**
     * Clicks the page node, never the tab with the same label.
     */
    fun ReadingAppRule.click(text: String) = compose.onNode(page(text)).performClick()

    /** Scrolls the screen's list to [text], waiting until the list holds it. */
    fun ReadingAppRule.scrollTo(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while the list does not yet hold the text; each failure is
        // retried until a scroll succeeds or 15 seconds pass.
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }
}

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val app = ReadingAppRule()

    /**
     * Bounds relative to the compose root, so the layout tests compare positions in one coordinate
     * space.
     */
    private fun bounds(matcher: SemanticsMatcher) = app.compose.onNode(matcher).fetchSemanticsNode().boundsInRoot

    /**
     * Goes through the dispatcher as the system back button does, reaching the app's back
     * handlers.
     */
    private fun back(scenario: androidx.test.core.app.ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun firstScreenShowsDiscoverWithTheNavigation() {
        app.launch()
        for (tab in listOf(UiText.DISCOVER, UiText.RESEARCH, UiText.EXPLORE)) {
            app.compose.onNodeWithText(tab.inLanguage("en"), useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun anUnreadableCatalogShowsTheReinstallMessageInsteadOfTheTabs() {
        // The shipped catalog.json cannot be read; MainActivity hands loadCatalog's result to ReadingApp.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val broken = object : ContextWrapper(host) {
            // Every asset read through this context fails, as when the shipped catalog.json cannot
            // be opened.
            override fun getAssets(): AssetManager = throw FileNotFoundException("catalog.json")
        }
        // runBlocking gets the load's result on the test thread before anything is composed.
        val result = runBlocking { loadCatalog(broken, app.preferences) }
        val application = app.context as Application
        // The result is composed directly in a plain activity, in place of MainActivity.
        host.setContent {
            ReadingApp(result, app.preferences, null, OfflineCache(application), ReadingSession(), AndroidAppUpdate(),
                ReaderAnalytics(application), host) {}
        }
        app.waitForText(en(UiText.CATALOG_ERROR))
        // The error replaces the tabs, so no Discover label appears.
        assertFalse(app.compose.hasNode(en(UiText.DISCOVER)))
    }

    @Test
    fun eachOfTheFiveTabsOpens() {
        app.launch()
        // Each tab is paired with a text its screen shows; Explore is known by its search hint and
        // Discover by its explore button.
        val titles = listOf(
            "Research" to en(UiText.RESEARCH), "Updates" to en(UiText.UPDATES), "AI" to en(UiText.SKILLS),
            "Explore" to en(UiText.SEARCH_HINT), "Discover" to en(UiText.EXPLORE_LIBRARY),
        )
        for ((label, title) in titles) {
            app.tab(label).performClick()
            app.tab(label).assertIsSelected()
            app.compose.onNode(page(title)).assertExists()
        }
    }

    @Test
    fun aPanelOpensWithItsTitleAndBackClosesIt() {
        app.launch()
        app.click(en(UiText.SETTINGS))
        app.compose.onNode(page(en(UiText.SETTINGS))).assertExists()
        // The panel covers Discover, whose explore button is gone until Back.
        assertFalse(app.compose.hasNode(en(UiText.EXPLORE_LIBRARY)))
        app.compose.onNodeWithContentDescription(en(UiText.BACK)).performClick()
        app.compose.onNodeWithText(en(UiText.EXPLORE_LIBRARY)).assertExists()
    }

    @Test
    fun selectingAnEntryOpensItInTheReaderAndBackClosesIt() {
        val scenario = app.launch()
        app.scrollTo("First light")
        app.click("First light")
        val body = "Each morning, write three lines about what you learned yesterday."
        app.waitForText(body)
        // After Back the reader's body text disappears and the list item shows again.
        back(scenario)
        app.compose.waitForIdle()
        assertFalse(app.compose.hasNode(body))
        app.compose.onNode(page("First light")).assertExists()
    }

    @Test
    fun aSavedEntryShowsInSavedAndStaysAfterARestart() {
        app.launch()
        app.scrollTo("First light")
        // The bookmark inside the First light card, not another entry's.
        app.compose.onNode(hasContentDescription(en(UiText.BOOKMARK)) and hasAnyAncestor(hasText("First light")))
            .performClick()
        // The same checks run before and after relaunching, so the saved entry must come from
        // storage; Field notes was never saved.
        for (restart in listOf(false, true)) {
            if (restart) app.launch()
            app.openTab("Explore")
            app.click(en(UiText.SAVED))
            app.waitForText("First light")
            assertFalse(app.compose.hasNode("Field notes"))
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun aWideWindowShowsTheSidePaneAndTheRail() {
        app.launch()
        app.tab("Research").performClick()
        // The Research pane beside the reader, and the rail stacking the tabs.
        assertTrue(bounds(page(en(UiText.RESEARCH))).right <= bounds(hasText(en(UiText.READER_PLACEHOLDER))).left)
        assertTrue(app.tab("Research").fetchSemanticsNode().boundsInRoot.top >= app.tab("Discover").fetchSemanticsNode().boundsInRoot.bottom)
    }

    @Test
    @Config(qualifiers = "w540dp-h720dp")
    fun aVerticalFoldSplitsTheLayout() {
        // 270 dp, half of the 540 dp width, in pixels; the hinge is a zero-width vertical line
        // there.
        val x = (270 * app.context.resources.displayMetrics.density).toInt()
        val hinge = object : FoldingFeature {
            override val bounds = Rect(x, 0, x, 10_000)
            override val isSeparating = true
            override val occlusionType = FoldingFeature.OcclusionType.NONE
            override val orientation = FoldingFeature.Orientation.VERTICAL
            override val state = FoldingFeature.State.HALF_OPENED
        }
        // The decorator makes each activity see this one hinge; the reset in finally restores the
        // real tracker for later tests.
        WindowInfoTracker.overrideDecorator(object : WindowInfoTrackerDecorator {
            override fun decorate(tracker: WindowInfoTracker) = object : WindowInfoTracker {
                override fun windowLayoutInfo(activity: Activity) = flowOf(WindowLayoutInfo(listOf(hinge)))
            }
        })
        try {
            app.launch()
            app.tab("Research").performClick()
            // Research left of the hinge, the reader right of it.
            assertTrue(bounds(page(en(UiText.RESEARCH))).right <= x && bounds(hasText(en(UiText.READER_PLACEHOLDER))).left >= x)
        } finally {
            WindowInfoTracker.reset()
        }
    }

    /**
     * Native graphics mode lets drawToBitmap return real pixels for the colour check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theOpeningOverlayShowsAndEndsByItself() {
        // The test clock moves only when told, so the overlay's 1.2 s pass only below.
        app.compose.mainClock.autoAdvance = false
        // Launched directly rather than through app.launch, which waits for Discover; it is closed
        // at the end because the rule does not track it.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // One frame draws the overlay while the clock stays stopped.
        app.compose.mainClock.advanceTimeByFrame()
        // The overlay fills the window with the launch background; the app's own background is white.
        fun overlay(): Boolean {
            var pixel = 0
            // A pixel near the left edge at half height is compared with the launch background
            // colour.
            scenario.onActivity { pixel = it.window.decorView.drawToBitmap().let { b -> b.getPixel(2, b.height / 2) } }
            return pixel == app.context.getColor(R.color.launch_background)
        }
        assertTrue(overlay())
        // 1.5 s is past the overlay's 1.2 s, so the overlay has ended.
        app.compose.mainClock.advanceTimeBy(1_500)
        assertFalse(overlay())
        scenario.close()
    }
}
