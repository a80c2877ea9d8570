/*
 * Lays out a single-pane shell. While reading, the reader fills the box alone. Otherwise the
 * screen content is drawn first, and navigation and the dock are overlaid on top only when no
 * panel title is set. Which overlay layout is used depends on showNavigation.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class AdaptiveShellSingle(
    private val reading: Boolean,
    private val reader: @Composable (Modifier) -> Unit,
    private val dockInset: Dp,
    private val panelTitle: String?,
    private val navigation: @Composable (Modifier, Boolean) -> Unit,
    private val audioDock: (@Composable (Modifier) -> Unit)?,
    private val measuredDock: @Composable (Modifier) -> Unit,
    private val screen: @Composable (Modifier, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(
        modifier: Modifier,
        showNavigation: Boolean,
    ) {
        Box(modifier, contentAlignment = Alignment.TopStart) {
            if (reading) reader(Modifier.fillMaxSize())
            else {
                // Only the screen content reads dockInset through LocalMusicDockInset; the
                // overlays drawn after it sit outside this provider.
                CompositionLocalProvider(LocalMusicDockInset provides dockInset) {
                    SingleScreenContent(screen, showNavigation, panelTitle)()
                }
                // Navigation centred on the end edge; the measured dock is added at the bottom
                // only when an audio dock exists.
                if (panelTitle == null && showNavigation) {
                    navigation(Modifier.align(Alignment.CenterEnd).padding(end = 10.dp), true)
                    if (audioDock != null) {
                        measuredDock(Modifier.align(Alignment.BottomEnd).padding(start = 10.dp, end = 86.dp, bottom = 7.dp))
                    }
                } else if (panelTitle == null) {
                    // With navigation hidden and no panel title, a bottom chrome takes both the
                    // dock and navigation, and mediaVisible tells it whether audio exists.
                    ReaderBottomChrome(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(start = 10.dp, end = 10.dp, bottom = 7.dp),
                        mediaVisible = audioDock != null,
                        dock = measuredDock,
                        navigation = navigation,
                    )
                }
            }
        }
    }
}
