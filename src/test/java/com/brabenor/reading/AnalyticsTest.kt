/*
 * Checks through Robolectric that usage analytics follow the consent switch in Settings. Each test
 * starts from reset Firebase data with collection on, then reads the events, consent map and
 * collection flag that FirebaseAnalytics exposes here. Consent is turned on either by tapping the
 * switch or by writing the reader-analytics preference before launch.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule
    val app = ReadingAppRule()

    // One stand-in per process: each test starts from a fresh Firebase.
    private val firebase get() = FirebaseAnalytics.getInstance(app.context)

    /**
     * Each event becomes its name paired with a map of its bundle keys to string values; a null
     * bundle gives null, and non-string values read as null.
     */
    private val logged get() = firebase.events.map { (name, bundle) -> name to bundle?.keySet()?.associateWith { bundle.getString(it) } }

    @Before
    fun freshProcess() {
        firebase.resetAnalyticsData()
        firebase.setAnalyticsCollectionEnabled(true)
    }

    @Test
    fun consentIsOffByDefaultAndOnReportsResearchOnce() {
        app.launch()
        app.openSettings()
        app.scrollTo(hasContentDescription(consent))
        app.compose.onNodeWithContentDescription(consent).assertIsOff().performClick()
        assertEquals(GRANTED, firebase.consent[ANALYTICS_STORAGE])
        app.back()
        app.click(UiText.RESEARCH)
        // Waits for the first event and then for idle, so that a second screen_view sent later
        // would still be counted and fail the check for exactly one.
        app.compose.waitUntil(10_000) { firebase.events.isNotEmpty() }
        app.compose.waitForIdle()
        assertEquals(1, logged.count { it == "screen_view" to mapOf("screen_name" to "research") })
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun openingAnArticleReportsItsPublicIdAndLanguage() {
        consentGiven()
        app.launch()
        app.openEntry("First light")
        // The map must equal these two parameters exactly, so any extra key sent with article_open
        // fails the test.
        app.compose.waitUntil(15_000) { logged.any { it.first == "article_open" } }
        assertEquals(
            mapOf("content_id" to "journal:first-light", "content_language" to "en"),
            logged.single { it.first == "article_open" }.second,
        )
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun consentOffLogsNothingAndResetsTheData() {
        consentGiven()
        app.launch()
        app.compose.waitUntil(10_000) { firebase.events.isNotEmpty() }
        app.openSettings()
        app.compose.onNodeWithContentDescription(consent).performClick()
        // Turning consent off must clear what was collected, disable collection and set storage
        // consent to DENIED.
        assertTrue(firebase.events.isEmpty())
        assertEquals(false to DENIED, firebase.collectionEnabled to firebase.consent[ANALYTICS_STORAGE])
        // The app itself must drop the visits, also if Firebase collected.
        firebase.setAnalyticsCollectionEnabled(true)
        app.back()
        app.openEntry("First light")
        app.waitForText("Close the notebook when you are done.")
        app.compose.waitForIdle()
        assertEquals(emptyList<Any>(), logged)
    }

    private val consent = "Usage analytics"

    /**
     * commit writes synchronously, so the preference is set before launch reads it.
     */
    private fun consentGiven() =
        app.context.getSharedPreferences("reader-analytics", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
}
