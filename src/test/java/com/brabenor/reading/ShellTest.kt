package com.brabenor.reading

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val app = ReadingAppRule()

    @Test
    fun firstScreenShowsDiscoverWithTheNavigation() {
        app.launch()
        for (tab in listOf(UiText.DISCOVER, UiText.RESEARCH, UiText.EXPLORE)) {
            app.compose.onNodeWithText(tab.inLanguage("en"), useUnmergedTree = true).assertExists()
        }
    }
}
