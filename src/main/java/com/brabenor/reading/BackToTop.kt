/*
 * Provides the back-to-top action and its icon; the action jumps the list to item 0 without
 * animation, then asks the caller to show the chrome.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Jumps to the first item and shows the chrome again. */
internal suspend fun backToTop(state: LazyListState, onChromeChange: (Boolean) -> Unit) {
    // scrollToItem suspends until the jump is done, so the chrome returns only once the list is at
    // the top.
    state.scrollToItem(0)
    // false means the chrome is not hidden.
    onChromeChange(false)
}

@Composable
internal fun BackToTopIcon(language: String) {
    Icon(Icons.Filled.KeyboardArrowUp, UiText.BACK_TO_TOP.inLanguage(language), Modifier.padding(4.dp))
}
