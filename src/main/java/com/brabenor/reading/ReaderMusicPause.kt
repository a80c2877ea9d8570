/*
 * Function object that pauses the given music player when it is invoked.
 */
package com.brabenor.reading

internal class ReaderMusicPause(private val music: ReaderMusic) : () -> Unit {
    override fun invoke() = music.pause()
}
