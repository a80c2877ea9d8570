/*
 * Checks each tab against the shipped catalog with the content server stopped. It covers the
 * entries each section shows, the Discover categories that open a section, the Explore button and
 * search, and the navigation collapsing while a list scrolls. Entries are compared by which of six
 * known titles are on screen, in the order of that list.
 */
package com.brabenor.reading

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import com.brabenor.reading.ShellSteps.click
import com.brabenor.reading.ShellSteps.en
import com.brabenor.reading.ShellSteps.openTab
import com.brabenor.reading.ShellSteps.page
import com.brabenor.reading.ShellSteps.scrollTo
import com.brabenor.reading.ShellSteps.tab
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule
    val app = ReadingAppRule()

    // The shipped catalog, so no refresh at start changes a title while a test reads it.
    @Before
    fun shippedCatalogOnly() = app.stopServer()

    private val titles = listOf("First light", "Reading slowly", "Field notes", "The cost of attention", "Taking notes", "A quiet morning")

    /**
     * Returns the titles present in any node, kept in the order of titles, so expected lists
     * follow that order too.
     */
    private fun shown() = titles.filter { app.compose.hasNode(it) }

    /**
     * A tall window lets each tab's whole list compose without scrolling.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    fun eachTabShowsTheEntriesOfItsSection() {
        app.launch()
        val research = listOf("First light", "Field notes", "The cost of attention")
        app.waitForText("First light")
        // Discover at launch shows the same three entries as Research.
        assertEquals(research, shown())
        for ((tab, entries) in listOf("Research" to research, "Updates" to listOf("Reading slowly"), "AI" to listOf("Taking notes"))) {
            app.tab(tab).performClick()
            // The tab name labels a failing assertion.
            assertEquals(tab, entries, shown())
        }
    }

    @Test
    fun discoverCategoriesOpenUpdatesAndResearchOnTheirSection() {
        app.launch()
        app.scrollTo(en(UiText.UPDATES))
        app.click(en(UiText.UPDATES))
        app.tab("Updates").assertIsSelected()
        app.compose.onNode(page("Reading slowly")).assertExists()
        app.openTab("Discover")
        app.scrollTo(en(UiText.PAPERS))
        app.click(en(UiText.PAPERS))
        app.tab("Research").assertIsSelected()
        // The Papers category chip is selected within Research.
        app.compose.onNode(page(en(UiText.PAPERS))).assertIsSelected()
        app.scrollTo("The cost of attention")
        // With Papers selected, only the one paper entry is shown.
        assertEquals(listOf("The cost of attention"), shown())
    }

    @Test
    fun exploreButtonOpensExploreWithTheSearchFieldFocused() {
        app.launch()
        app.click(en(UiText.EXPLORE_LIBRARY))
        app.tab("Explore").assertIsSelected()
        // onNode needs a single match, so the search field is the only node that takes text, and
        // it must hold focus.
        app.compose.onNode(hasSetTextAction()).assertIsFocused()
    }

    @Test
    fun searchFindsAWordOfAnEntrysTextAndShowsTheCount() {
        app.launch()
        app.tab("Explore").performClick()
        app.compose.onNode(hasSetTextAction()).performTextInput("judgements")
        // The word occurs only in the text of First light, so the count is 1.
        app.waitForText(UiText.RESULT_COUNT.inLanguage("en", 1))
        assertEquals(listOf("First light"), shown())
        // A nonsense word replaces the query, leaving no entries and the no-match text.
        app.compose.onNode(hasSetTextAction()).performTextReplacement("zqxv")
        app.waitForText(en(UiText.NO_MATCH))
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun scrollingAListCollapsesTheNavigationAndItExpandsAgain() {
        app.launch()
        // Swiping the list up collapses the navigation behind an expand button; swiping down
        // brings the tabs back.
        app.compose.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        app.compose.onNode(hasContentDescription("Expand navigation")).assertExists()
        app.tab("Research").assertDoesNotExist()
        app.compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        app.tab("Research").assertExists()
    }
}
