package com.brabenor.reading

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal fun removeAboutState(
    screenState: SaveableStateHolder,
    panelState: MutableState<Panel?>,
) {
    // Any other value, including no panel at all, clears the About entry.
    if (panelState.value != Panel.About) {
        // Drop the saved About state once About is no longer the open panel.
        screenState.removeState("About")
    }
}
