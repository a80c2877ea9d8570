package com.brabenor.reading

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode

/** Scrolls the screen's list to [text] once the list holds it (Discover's featured entries load from the stand-in). */
fun ReadingAppRule.scrollTo(text: String) = compose.waitUntil(15_000) {
    runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
}

/** Picks an English tab, first expanding the navigation that scrolling collapses. */
fun ReadingAppRule.tab(tab: UiText) {
    if (compose.onAllNodesWithContentDescription("Expand navigation").fetchSemanticsNodes().isNotEmpty()) {
        compose.onNodeWithContentDescription("Expand navigation").performClick()
    }
    compose.onNodeWithText(tab.inLanguage("en"), useUnmergedTree = true).performClick()
}
