/*
 * Draws one screen filling the available space, always passing false as its second argument.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Adds 76 dp of end padding only when side is true and no panel title is set.
 */
internal class SingleScreenContent(
    private val screen: @Composable (Modifier, Boolean) -> Unit,
    private val side: Boolean,
    private val panelTitle: String?,
) { @Composable operator fun invoke() { screen(Modifier.fillMaxSize().then(if (side && panelTitle == null) Modifier.padding(end = 76.dp) else Modifier), false) } }
