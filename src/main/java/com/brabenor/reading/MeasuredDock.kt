/*
 * Renders an optional audio dock and stores its measured height, converted from pixels to Dp, in
 * shared state.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

internal class MeasuredDock(
    private val audioDock: (@Composable (Modifier) -> Unit)?,
    private val density: Density,
    private val dockHeight: MutableState<Dp>,
) {
    /**
     * A null dock draws nothing and leaves the stored height unchanged; the size callback is
     * remembered per density and state.
     */
    @Composable
    operator fun invoke(modifier: Modifier) { val dock = audioDock ?: return; val onSize = remember(density, dockHeight) { { size: IntSize -> dockHeight.value = with(density) { size.height.toDp() } } }; dock(modifier.onSizeChanged(onSize)) }
}
