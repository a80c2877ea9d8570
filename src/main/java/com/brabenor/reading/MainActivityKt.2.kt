package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.window.layout.FoldingFeature

// Lays out the reader, the side panel, the navigation and the audio dock,
// splitting the content around a hinge when the window reports a folding feature.
@Composable
private fun AdaptiveShell(
    language: String,
    tab: Destination,
    reading: Boolean,
    fold: FoldingFeature?,
    onTab: (Destination) -> Unit,
    destination: @Composable (Modifier, Boolean) -> Unit,
    reader: @Composable (Modifier) -> Unit,
    collapsed: Boolean,
    readerChromeHidden: Boolean,
    panelTitle: String?,
    panelHasOwnHeader: Boolean,
    sidebarColor: Color?,
    onClosePanel: () -> Unit,
    onExpandNavigation: () -> Unit,
    audioDock: (@Composable (Modifier) -> Unit)?
) {
    // Window position of the inner box, read back after layout. Fold bounds arrive in window
    // pixels, so they are made relative to this origin. Until the first layout pass it is
    // Offset.Zero, and the write then triggers a recomposition with the real origin.
    val rootOffset = remember {
        mutableStateOf(Offset.Zero)
    }
    // Keyed on whether a dock exists, so adding or removing the dock resets the height to the
    // collapsed size. The measured height replaces it after the dock lays out.
    val musicDockHeight =
        remember(audioDock != null) {
            mutableStateOf(MusicDockCollapsedSize)
        }

    Box(
        Modifier
            .fillMaxSize()
            .then(
                if (sidebarColor != null) {
                    Modifier.background(sidebarColor)
                } else {
                    Modifier
                }
            ).safeDrawingPadding()
            .imePadding(),
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .onGloballyPositioned {
                    rootOffset.value = it.positionInWindow()
                },
        ) {
            val density = LocalDensity.current
            val configuredMaxWidth = maxWidth
            val configuredMaxHeight = maxHeight
            // Read from state so that the fold insets are recomputed once the real origin is
            // known.
            val originX = rootOffset.value.x
            val originY = rootOffset.value.y

            // Converts a window pixel position into a Dp offset inside this box.
            fun horizontalDp(position: Int): Dp =
                with(density) {
                    (position - originX)
                        .toDp()
                }.coerceIn(0.dp, configuredMaxWidth)

            // Clamped to 0..maxHeight, so a hinge outside this box ends on an edge, which the fold
            // checks reject.
            fun verticalDp(position: Int): Dp =
                with(density) {
                    (position - originY)
                        .toDp()
                }.coerceIn(0.dp, configuredMaxHeight)
            val leftInset = fold?.let { horizontalDp(it.bounds.left) }
            val rightInset = fold?.let { horizontalDp(it.bounds.right) }
            val topInset = fold?.let { verticalDp(it.bounds.top) }
            val bottomInset = fold?.let { verticalDp(it.bounds.bottom) }
            // A vertical fold only counts when it lies strictly inside the box. Because the insets
            // are clamped, a hinge at or beyond an edge comes out as exactly 0 or maxWidth and is
            // rejected here.
            val hasVerticalFold =
                fold?.orientation == FoldingFeature.Orientation.VERTICAL &&
                    leftInset != null &&
                    rightInset != null &&
                    leftInset > 0.dp &&
                    rightInset < configuredMaxWidth
            val hasHorizontalFold =
                fold?.orientation == FoldingFeature.Orientation.HORIZONTAL &&
                    topInset != null &&
                    bottomInset != null &&
                    topInset > 0.dp &&
                    bottomInset < configuredMaxHeight
            // A destination shown next to the reader is allowed only for these tabs, and never
            // while a panel is open.
            val allowsAuxPane =
                panelTitle == null &&
                    tab in
                    setOf(
                        Destination.Research,
                        Destination.Updates,
                        Destination.AI,
                    )
            // Space reserved below content for the dock: its height plus a 2dp gap. A 64dp dock
            // reserves 66dp. With no dock it is 0dp.
            val musicDockInset =
                if (audioDock != null) {
                    musicDockHeight.value + MusicDockGap
                } else {
                    0.dp
                }

            // Shows the audio dock and records its measured height.
            val measuredDock: @Composable (Modifier) -> Unit = { padding ->
                if (audioDock != null) {
                    Box(
                        padding.onGloballyPositioned {
                            // Writing the measured height recomposes the shell, so the padding
                            // reserved for the dock follows the dock's real size.
                            musicDockHeight.value =
                                with(density) {
                                    it.size.height.toDp()
                                }
                        },
                    ) {
                        audioDock(Modifier)
                    }
                }
            }

            val navigation: @Composable (Modifier, Boolean) -> Unit = { sidebar, railOnly ->
                ReaderNavigation(
                    language = language,
                    tab = tab,
                    onTab = onTab,
                    collapsed = collapsed,
                    side = railOnly,
                    onExpand = onExpandNavigation,
                    modifier = sidebar,
                )
            }

            // The current destination, with a back header when it is opened as a panel.
            val screen: @Composable (Modifier, Boolean) -> Unit = { pager, drawer ->
                if (panelTitle != null) {
                    Column(pager) {
                        // The back row is added only when the destination does not draw its own
                        // header.
                        if (!panelHasOwnHeader) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                IconButton(onClick = onClosePanel) {
                                    Icon(
                                        Icons.AutoMirrored.Rounded.ArrowBack,
                                        contentDescription = null,
                                    )
                                }
                                Text(
                                    panelTitle,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                        // Weight gives the destination all the height left below the header.
                        destination(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            drawer,
                        )
                    }
                } else {
                    destination(pager, drawer)
                }
            }

            // Single pane: the reader or the destination, with the bottom chrome on top.
            val single: @Composable (Modifier, Boolean) -> Unit = { manager, item ->
                Box(manager) {
                    if (reading) {
                        reader(Modifier.fillMaxSize())
                    } else {
                        screen(
                            Modifier
                                .fillMaxSize()
                                .padding(bottom = musicDockInset),
                            item,
                        )
                    }
                    // An open panel hides the bottom navigation and dock.
                    if (panelTitle == null) {
                        ReaderBottomChrome(
                            Modifier.align(Alignment.BottomEnd).padding(6.dp),
                            audioDock != null,
                            measuredDock,
                            navigation,
                        )
                    }
                }
            }
            if (reading && readerChromeHidden) {
                reader(
                    when {
                        hasVerticalFold ->
                            when {
                                // Same thresholds as the split layout below (left at least 216dp,
                                // right at least 240dp). Hiding the chrome keeps the reader on the
                                // right half instead of moving it.
                                allowsAuxPane && leftInset!! >= 216.dp &&
                                    configuredMaxWidth -
                                    rightInset!! >= 240.dp -> Modifier
                                    .offset(x = rightInset!!)
                                    .width(configuredMaxWidth - rightInset!!)
                                    .fillMaxHeight()

                                // Otherwise the reader takes the wider side of the hinge. A tie
                                // goes to the left side because the comparison is strict.
                                configuredMaxWidth - rightInset!! > leftInset!! -> Modifier
                                    .offset(x = rightInset!!)
                                    .width(configuredMaxWidth - rightInset!!)
                                    .fillMaxHeight()

                                else -> Modifier
                                    .width(leftInset!!)
                                    .fillMaxHeight()
                            }

                        hasHorizontalFold ->
                            when {
                                allowsAuxPane && topInset!! >= 180.dp &&
                                    configuredMaxHeight -
                                    bottomInset!! >= 220.dp -> Modifier
                                    .offset(y = bottomInset!!)
                                    .height(configuredMaxHeight - bottomInset!!)
                                    .fillMaxWidth()

                                // The larger half wins, with ties going to the top.
                                configuredMaxHeight - bottomInset!! > topInset!! -> Modifier
                                    .offset(y = bottomInset!!)
                                    .height(configuredMaxHeight - bottomInset!!)
                                    .fillMaxWidth()

                                else -> Modifier
                                    .height(topInset!!)
                                    .fillMaxWidth()
                            }

                        else -> Modifier.fillMaxSize()
                    },
                )
            } else if (hasVerticalFold &&
                allowsAuxPane &&
                leftInset!! >= 216.dp &&
                configuredMaxWidth - rightInset!! >= 240.dp
            ) {
                Row(Modifier.fillMaxSize()) {
                    screen(
                        Modifier
                            .width(
                                leftInset!!,
                            ).fillMaxHeight(),
                        true,
                    )
                    // A hinge with physical width is left empty with a spacer of that width. A
                    // zero-width fold gets a divider instead.
                    if (rightInset!! > leftInset!!) {
                        Spacer(Modifier.width(rightInset!! - leftInset!!))
                    } else {
                        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    // Room for a side rail next to the reader on the right half.
                    val dRail =
                        if (configuredMaxWidth - rightInset!! >= 332.dp) {
                            67.dp
                        } else {
                            0.dp
                        }
                    // The dock is shown in the right half only when there is a rail to sit beside,
                    // or when the reader is not open. While reading without a rail, it is hidden
                    // and the reader gets no bottom padding.
                    val dFits = audioDock != null && (dRail > 0.dp || !reading)
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        reader(
                            Modifier
                                .fillMaxSize()
                                .padding(
                                    end = dRail,
                                    bottom = if (dFits) musicDockInset else 0.dp,
                                ),
                        )
                        if (dRail > 0.dp) {
                            navigation(
                                Modifier
                                    .align(
                                        Alignment.CenterEnd,
                                    ).padding(
                                        end = 6.dp,
                                    ),
                                true,
                            )
                            if (dFits) {
                                // The end padding clears the rail, so the dock never overlaps the
                                // navigation.
                                measuredDock(
                                    Modifier
                                        .align(
                                            Alignment.BottomEnd,
                                        ).padding(
                                            start = 6.dp,
                                            end = dRail + 6.dp,
                                            bottom = 7.dp,
                                        ),
                                )
                            }
                        } else if (!reading) {
                            ReaderBottomChrome(
                                Modifier.align(Alignment.BottomEnd).padding(6.dp),
                                dFits,
                                measuredDock,
                                navigation,
                            )
                        }
                    }
                }
            } else if (hasVerticalFold) {
                // Ties favour the left pane, matching the hidden-chrome case above.
                val useLeftPane = leftInset!! >= configuredMaxWidth - rightInset!!
                val paneWidth = if (useLeftPane) {
                    leftInset!!
                } else {
                    configuredMaxWidth - rightInset!!
                }
                val paneOffset = if (useLeftPane) {
                    0.dp
                } else {
                    rightInset!!
                }

                single(
                    Modifier
                        .offset(
                            x = paneOffset,
                        ).width(
                            paneWidth,
                        ).fillMaxHeight(),
                    false,
                )
            } else if (hasHorizontalFold &&
                allowsAuxPane &&
                reading &&
                topInset!! >= 180.dp &&
                configuredMaxHeight -
                bottomInset!! >= 220.dp
            ) {
                Column(Modifier.fillMaxSize()) {
                    screen(
                        Modifier
                            .height(
                                topInset!!,
                            ).fillMaxWidth(),
                        true,
                    )
                    // Leaves the hinge height empty between the destination above and the reader
                    // below.
                    Spacer(Modifier.height(bottomInset!! - topInset!!))
                    reader(Modifier.weight(1f).fillMaxWidth())
                }
            } else if (hasHorizontalFold) {
                val showTop = topInset!! >= configuredMaxHeight - bottomInset!!
                single(
                    Modifier
                        .offset(
                            y = if (showTop) 0.dp else bottomInset!!,
                        ).height(
                            if (showTop) topInset!! else configuredMaxHeight - bottomInset!!,
                        ).fillMaxWidth(),
                    configuredMaxWidth >= 600.dp,
                )
            } else if (configuredMaxWidth >= 600.dp && allowsAuxPane) {
                Row(Modifier.fillMaxSize()) {
                    screen(
                        Modifier
                            .width(
                                (configuredMaxWidth * 0.34f).coerceIn(190.dp, 332.dp),
                            ).fillMaxHeight(),
                        true,
                    )
                    VerticalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        reader(
                            Modifier
                                .fillMaxSize()
                                .padding(bottom = musicDockInset),
                        )
                        if (audioDock != null) {
                            measuredDock(
                                Modifier
                                    .align(
                                        Alignment.BottomEnd,
                                    ).padding(
                                        start = 8.dp,
                                        end = 8.dp,
                                        bottom = 7.dp,
                                    ),
                            )
                        }
                    }
                    // A fixed 76dp column holds the navigation rail to the right of the reader.
                    Box(
                        Modifier
                            .width(
                                76.dp,
                            ).fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        ReaderNavigation(
                            language = language,
                            tab = tab,
                            onTab = onTab,
                            collapsed = collapsed,
                            side = true,
                            onExpand = onExpandNavigation,
                        )
                    }
                }
            } else {
                // No usable fold and no room for a side pane: one full-size pane.
                single(Modifier.fillMaxSize(), configuredMaxWidth >= 600.dp)
            }
        }
    }
}

private val MusicDockGap =
    2.dp
