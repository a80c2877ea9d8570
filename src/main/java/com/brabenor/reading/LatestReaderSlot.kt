package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/**
 * One instance can be passed on for good; replacing the State's value changes what it draws.
 */
internal class LatestReaderSlot(
    private val latestReader: State<@Composable (Modifier) -> Unit>,
) {
    // Calling through State makes composition use the newest reader.
    @Composable
    operator fun invoke(modifier: Modifier) {
        latestReader.value(modifier)
    }
}
