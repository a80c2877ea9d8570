/*
 * Lists the playlist of a ReaderMusic in a scrolling column under a panel header, with previous,
 * play/pause and next controls beneath it. Rows and buttons call the ReaderMusic methods directly.
 * The screen keeps no state of its own and redraws from music.tracks, music.current and
 * music.playing.
 */
package com.brabenor.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The Music panel: the track list, where a tap plays the track, and the player controls. */
@Composable
fun MusicScreen(music: ReaderMusic, language: String, onClose: () -> Unit, modifier: Modifier) {
    Column(modifier) {
        PanelHeader(musicTitle(language), language, onClose)
        // weight(1f) gives the list the remaining height, so the control row stays at the bottom.
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // The current track is matched by data-class equality, so two tracks with the same
            // title and url are both highlighted. play receives the list index, which still picks
            // the tapped one.
            itemsIndexed(music.tracks) { index, track ->
                val current = track == music.current
                // For the other tracks, Color.Unspecified and a null weight keep the text style's
                // own color and weight.
                Text(
                    track.title,
                    Modifier
                        .fillMaxWidth()
                        .clickable { music.play(index) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    color = if (current) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    fontWeight = if (current) FontWeight.Bold else null,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = music::previous) {
                Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, MusicText.PREVIOUS.inLanguage(language))
            }
            // The filled button marks play/pause as the main control, set between the two plain
            // ones.
            FilledIconButton(onClick = music::toggle) {
                MusicPlayIcon(music.playing, (if (music.playing) MusicText.PAUSE else MusicText.PLAY).inLanguage(language))
            }
            IconButton(onClick = music::next) {
                Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, MusicText.NEXT.inLanguage(language))
            }
        }
    }
}
