/*
 * Renders the glyph on the play/pause buttons of MusicDock and MusicScreen, switching shape on the
 * playing flag. Both forms carry the same description for accessibility.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** The play arrow while paused, two bars while playing (the core icons have no pause icon). */
@Composable
fun MusicPlayIcon(playing: Boolean, description: String) {
    if (!playing) {
        Icon(Icons.Rounded.PlayArrow, contentDescription = description)
    } else {
        // The Row takes the content description itself because its two Box children have none. Its
        // 24 dp box matches the standard icon size, so the buttons keep their layout when the
        // glyph switches.
        Row(
            Modifier.size(24.dp).semantics { contentDescription = description },
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Two bars of 4 dp by 14 dp, 4 dp apart, span 12 dp and sit centered in the 24 dp box.
            // They use LocalContentColor so they tint the way the Icon would.
            repeat(2) { Box(Modifier.size(4.dp, 14.dp).background(LocalContentColor.current, RoundedCornerShape(1.dp))) }
        }
    }
}
