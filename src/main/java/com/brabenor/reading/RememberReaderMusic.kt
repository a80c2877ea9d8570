package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

/** The player for this composition: it loads the playlist once and is released on dispose. */
@Composable
fun rememberReaderMusic(): ReaderMusic {
    val music = remember { ReaderMusic() }
    DisposableEffect(music) { onDispose { music.release() } }
    LaunchedEffect(music) { music.load() }
    return music
}
