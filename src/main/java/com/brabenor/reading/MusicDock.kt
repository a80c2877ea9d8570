/*
 * Draws a compact player pill that reads the current track and playing state from a ReaderMusic.
 * Play/pause and next go straight to that ReaderMusic, while expanding and opening the full player
 * go to the caller through callbacks. Collapsed it has two buttons; expanded it adds the title
 * after the first button and the next button at the end. Its fixed height is
 * MusicDockCollapsedSize, the value the shell also reserves before the dock is measured.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The dock's height; the shell reserves it until the dock is measured. */
val MusicDockCollapsedSize: Dp = 64.dp

/**
 * The mini player above the navigation. Collapsed it holds the music glyph, which expands it, and
 * play/pause; expanded it adds the track title, which opens the player, and the next button.
 */
@Composable
fun MusicDock(
    music: ReaderMusic,
    language: String,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    onOpenPlayer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The corner radius is half the height, 64 dp / 2 = 32 dp, so both ends are fully round.
    Surface(
        modifier,
        RoundedCornerShape(MusicDockCollapsedSize / 2),
        MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(Modifier.height(MusicDockCollapsedSize).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onToggleExpanded) {
                // The description names what a tap will do: COLLAPSE while expanded, EXPAND
                // otherwise.
                Icon(ReaderGlyph.Music.icon, (if (expanded) MusicText.COLLAPSE else MusicText.EXPAND).inLanguage(language))
            }
            if (expanded) {
                // With no current track the title is empty. widthIn caps it at 200 dp, so a long
                // title ellipsizes instead of widening the dock, and the click label names the
                // action for accessibility services.
                Text(
                    music.current?.title.orEmpty(),
                    Modifier
                        .widthIn(max = 200.dp)
                        .clickable(onClickLabel = MusicText.OPEN_PLAYER.inLanguage(language), onClick = onOpenPlayer)
                        .padding(horizontal = 4.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The button calls toggle on the ReaderMusic directly, so play/pause works in both
            // states without going through the caller.
            IconButton(onClick = music::toggle) {
                MusicPlayIcon(music.playing, (if (music.playing) MusicText.PAUSE else MusicText.PLAY).inLanguage(language))
            }
            if (expanded) {
                IconButton(onClick = music::next) {
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, MusicText.NEXT.inLanguage(language))
                }
            }
        }
    }
}
