/*
 * Tests the Music panel and the player dock against Robolectric's shadow media player rather than
 * real playback. Before each test, the two served track URLs are registered with a fixed duration,
 * and a create listener records every shadow player the app builds. playing() then checks the
 * newest player's state and data source after letting the main looper run. The tests play from the
 * panel and control playback from the dock. The last test empties the playlist and recreates the
 * activity to check that the music entry disappears.
 */
package com.brabenor.reading

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.os.Looper
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @get:Rule
    val app = ReadingAppRule()
    /**
     * Players in creation order, filled by the create listener; the last one is the player the app
     * is currently using.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /** The host's media player knows the stand-in's two tracks (ten minutes each) and reports each player made. */
    @Before
    fun tracks() {
        for (track in listOf("track-1", "track-2")) {
            // Each track gets a 600,000 ms duration and no preparation delay, which lets the
            // shadow player accept these sources.
            ShadowMediaPlayer.addMediaInfo(source(track), MediaInfo(600_000, 0))
        }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * Built from contentOrigin() so it equals the data source the app sets; playing() compares the
     * two.
     */
    private fun source(track: String) = DataSource.toDataSource("${contentOrigin()}/media/$track.wav")

    /**
     * useUnmergedTree reaches text that sits inside rows whose semantics are merged.
     */
    private fun click(text: String) = app.compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    private fun press(description: String) = app.compose.onNodeWithContentDescription(description).performClick()

    /** Waits until the last player made streams [track]; the host's player reports through the main looper. */
    private fun playing(track: String) = app.compose.waitUntil(5_000) {
        // Runs pending main-looper tasks so the player's state changes are applied before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // A null last player, meaning none has been made yet, compares as false and the wait
        // continues.
        players.lastOrNull()?.let { it.state == State.STARTED && it.dataSource == source(track) } == true
    }

    /** Opens the Music panel from Discover and waits for the stand-in's tracks. */
    private fun openMusic() {
        app.waitForText(musicTitle("en"))
        click(musicTitle("en"))
        app.waitForText("Evening")
    }

    @Test
    fun theMusicPanelPlaysAndTheDockShowsNextAndPause() {
        app.launch()
        openMusic()
        app.compose.onNodeWithText("Morning").assertExists()
        press(MusicText.PLAY.inLanguage("en"))
        playing("track-1")
        // Back leaves the panel while music keeps playing, and expanding the dock must show the
        // current track's title.
        press(UiText.BACK.inLanguage("en"))
        press(MusicText.EXPAND.inLanguage("en"))
        app.compose.onNodeWithText("Morning").assertExists()
        press(MusicText.NEXT.inLanguage("en"))
        playing("track-2")
        app.waitForText("Evening")
        press(MusicText.PAUSE.inLanguage("en"))
        // The wait uses the default timeout; the Play description must then replace Pause.
        app.compose.waitUntil { players.last().state == State.PAUSED }
        app.compose.onNodeWithContentDescription(MusicText.PLAY.inLanguage("en")).assertExists()
    }

    @Test
    fun theDocksPlayerOpensTheMusicPanel() {
        app.launch()
        openMusic()
        click("Morning")
        playing("track-1")
        press(UiText.BACK.inLanguage("en"))
        press(MusicText.EXPAND.inLanguage("en"))
        // The expanded dock does not list the other track. Clicking the current title opens the
        // full panel, which has no Collapse button.
        assertFalse(app.compose.hasNode("Evening"))
        click("Morning")
        app.waitForText("Evening")
        app.compose.onNodeWithContentDescription(MusicText.COLLAPSE.inLanguage("en")).assertDoesNotExist()
    }

    @Test
    fun anEmptyPlaylistRemovesTheMusicEntryAndClosesTheOpenPanel() {
        val scenario = app.launch()
        openMusic()
        // The playlist is emptied on the server, and recreating the activity makes the app load it
        // again.
        File(app.site, "api/music/playlist.json").writeText("""{"tracks": []}""")
        scenario.recreate()
        // Waiting for About to be present and Evening to be absent means the panel has closed back
        // to Discover.
        app.compose.waitUntil(15_000) { app.compose.hasNode(aboutTitle("en")) && !app.compose.hasNode("Evening") }
        assertFalse(app.compose.hasNode(musicTitle("en")))
        app.tab(UiText.EXPLORE)
        app.waitForText(dashboardTitle("en"))
        assertFalse(app.compose.hasNode(musicTitle("en")))
    }
}
