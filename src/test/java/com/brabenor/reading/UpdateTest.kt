/*
 * Robolectric tests of the app's update notice, driven through ReadingAppRule. Each test launches
 * the app, makes the network look online through Robolectric shadows, and rewrites the site files
 * under app.site to steer what the update check reads. The first test covers the dialog shown at
 * start. The second walks the settings check through offline, up to date, unavailable and found.
 */
package com.brabenor.reading

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val app = ReadingAppRule()

    /**
     * English text for build 0.4.20 with code 32; tests wait for it to appear or vanish.
     */
    private val found = UpdateText.AVAILABLE.inLanguage("en", "0.4.20", 32)

    @Test
    fun dialogAtStartAndLaterHidesThatBuildForGood() {
        online()
        app.launch()
        app.waitForText(found)
        app.compose.onNodeWithText(UpdateText.LATER.inLanguage("en")).performClick()
        // Waits up to five seconds for the text to disappear, so the relaunch starts without the
        // dialog.
        app.compose.waitUntil(5_000) { !app.compose.hasNode(found) }
        app.launch()
        // The start's check of a restart answers as fast as the first one did; it must not bring the build back.
        assertFalse(runCatching { app.waitForText(found, timeout = 5_000) }.isSuccess)
    }

    @Test
    fun settingsCheckShowsWhatTheAppsPageHolds() {
        // Robolectric's network has no internet capability: the start's check shows nothing.
        app.launch()
        app.openSettings()
        check(UpdateText.OFFLINE.inLanguage("en"))
        online()
        // Code 31 is below the 32 in found, so the check is expected to report up to date.
        editAppsPages { it.replace("\"versionCode\": 32", "\"versionCode\": 31") }
        check(UpdateText.UP_TO_DATE.inLanguage("en"))
        // Without DOTALL this regex removes only script elements that fit on one line.
        editAppsPages { it.replace(Regex("<script.*</script>"), "") }
        check(UpdateText.UNAVAILABLE.inLanguage("en"))
        // Restoring the untouched site brings back build 32, so the dialog appears again.
        File("stubs/site").copyRecursively(app.site, overwrite = true)
        check(found)
        app.compose.onNode(isDialog()).assertExists()
    }

    private fun check(expected: String) {
        app.scrollTo(hasText(UpdateText.CHECK.inLanguage("en")))
        app.compose.onNodeWithText(UpdateText.CHECK.inLanguage("en")).performClick()
        app.waitForText(expected)
    }

    private fun online() {
        val manager = app.context.getSystemService(ConnectivityManager::class.java)!!
        // A fresh capabilities object gains internet and is bound to the active network.
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, internet)
    }

    /**
     * Edits in place every file whose path ends in apps/index.html.
     */
    private fun editAppsPages(edit: (String) -> String) =
        app.site.walk().filter { it.path.endsWith("apps/index.html") }.forEach { it.writeText(edit(it.readText())) }
}
