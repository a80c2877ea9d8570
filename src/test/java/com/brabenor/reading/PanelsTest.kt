/*
 * Tests the panels reached from Explore and Discover: reading history, links, the dashboard and
 * About, scanning a QR code, and the reflections list with its refresh. shortcut switches to
 * Explore, expanding a collapsed navigation if needed, and then clicks a label. The scan test
 * builds a QR image itself and returns it as the result of the activity the app starts. The
 * refresh test points the origin at a socket that holds requests unanswered, so the in-progress
 * state can be checked.
 */
package com.brabenor.reading

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    @get:Rule
    val app = ReadingAppRule()

    private fun click(text: String) = app.compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    private fun back() = app.compose.onNodeWithContentDescription(UiText.BACK.inLanguage("en")).performClick()

    /** Opens a panel through its shortcut on Explore. */
    private fun shortcut(label: String) {
        // tab expands the navigation first if scrolling has collapsed it.
        app.tab(UiText.EXPLORE)
        click(label)
    }

    @Test
    fun recentListsWhatWasReadAndClearStaysAfterARestart() {
        val scenario = app.launch()
        app.scrollTo("First light")
        click("First light")
        app.waitForText("Each morning", substring = true)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        shortcut(UiText.RECENTLY_READ.inLanguage("en"))
        app.waitForText("First light")
        // Each history row shows today's date in the English medium date format.
        app.compose.onNodeWithText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(Date())).assertExists()
        click("Clear history")
        app.waitForText(UiText.EMPTY_HISTORY.inLanguage("en"))
        assertFalse(app.compose.hasNode("First light"))

        // After a fresh launch the history is still empty, so clearing it persisted.
        app.launch()
        shortcut(UiText.RECENTLY_READ.inLanguage("en"))
        app.waitForText(UiText.EMPTY_HISTORY.inLanguage("en"))
        assertFalse(app.compose.hasNode("First light"))
    }

    @Test
    fun linksDashboardAndAboutShowTheSitesContent() {
        app.launch()
        shortcut(navigationTitle("en"))
        app.waitForText("The reading site's home page.")
        back()
        click(dashboardTitle("en"))
        app.waitForText("3 items read.")
        back()
        app.tab(UiText.DISCOVER)
        click(aboutTitle("en"))
        app.waitForText("Notes on reading and practice.")
        app.compose.onNodeWithText("The reader").assertExists()
    }

    @Test
    fun scanOfALinksCodeOpensIt() {
        val scenario = app.launch()
        shortcut(scanTitle("en"))
        click("Scan a code")
        val code = QRCodeWriter().encode("https://reading.example/en/journal/first-light/", BarcodeFormat.QR_CODE, 240, 240)
        // Row-major fill: index i is column i % 240 and row i / 240, and set modules become black.
        val pixels = IntArray(240 * 240) { if (code[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        val picture = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
        scenario.onActivity {
            // Takes the activity the app started for a result and answers it with the picture
            // under the "data" extra.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
        }
        // The decoded link opens its journal article.
        app.waitForText("Each morning", substring = true)
    }

    @Test
    fun reflectionsListsMeditationOpensOneAndRefreshes() {
        val scenario = app.launch()
        shortcut(reflectionTitle("en"))
        app.waitForText("A quiet morning")
        // The reflections list must not include the journal entry.
        assertFalse(app.compose.hasNode("First light"))
        click("A quiet morning")
        app.waitForText("Sit for five minutes and follow your breath.")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // An origin that takes requests and holds them unanswered, so the refresh stays in progress.
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { held ->
            System.setProperty("reading.origin", "http://127.0.0.1:${held.localPort}")
            app.compose.onNodeWithContentDescription("Refresh").performClick()
            app.compose.waitForIdle()
            // accept gives up after 15 seconds, so a refresh that never asks for the catalog fails
            // instead of blocking.
            held.soTimeout = 15_000
            val requests = mutableListOf<Socket>()
            // Reads the first line of each request and keeps every socket open, until the catalog
            // GET arrives.
            do {
                val request = held.accept().also(requests::add).getInputStream().bufferedReader().readLine()
            } while (!request.startsWith("GET /api/catalog.json "))
            // While the refresh runs, an indeterminate progress bar replaces the Refresh button.
            app.compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
            app.compose.onNodeWithContentDescription("Refresh").assertDoesNotExist()
            // Closing the held sockets ends the pending requests.
            requests.forEach(Socket::close)
        }
    }
}
