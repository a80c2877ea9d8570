package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.movableContentOf
import androidx.compose.ui.Modifier

/**
 * One instance can be passed on for good; replacing the State's value changes what it draws.
 */
internal class LatestReaderSlot(
    private val latestReader: State<@Composable (Modifier) -> Unit>,
) {
    // Movable, so the reader keeps its state when the shell draws it at another call site (hiding
    // the chrome does).
    private val content = movableContentOf { modifier: Modifier ->
        // Calling through State makes composition use the newest reader.
        latestReader.value(modifier)
    }

    @Composable
    operator fun invoke(modifier: Modifier) {
        content(modifier)
    }
}
