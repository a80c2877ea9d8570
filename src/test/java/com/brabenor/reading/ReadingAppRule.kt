package com.brabenor.reading

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brabenor.reading.stubs.ContentServer
import java.io.File
import org.junit.rules.TemporaryFolder
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Runs the app as a user would: the content server stand-in serves a copy of stubs/site (a test
 * may change the copy in [site] before or while it runs), the origin setting points at it, and
 * [launch] starts MainActivity with the given language stored, as a user who chose it.
 */
class ReadingAppRule(private val language: String = "en") : TestRule {
    val compose = createEmptyComposeRule()
    private val folder = TemporaryFolder()
    lateinit var site: File
        private set
    var server: ContentServer? = null
        private set
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val preferences get() = context.getSharedPreferences("reading", Context.MODE_PRIVATE)

    override fun apply(base: Statement, description: Description): Statement = folder.apply(
        compose.apply(
            object : Statement() {
                override fun evaluate() {
                    site = folder.newFolder("site")
                    File("stubs/site").copyRecursively(site)
                    startServer()
                    preferences.edit().putString("language", language).commit()
                    try {
                        base.evaluate()
                    } finally {
                        scenarios.forEach(ActivityScenario<MainActivity>::close)
                        stopServer()
                    }
                }
            },
            description,
        ),
        description,
    )

    fun startServer() {
        server = ContentServer(site).start().also { System.setProperty("reading.origin", it.origin) }
    }

    /** Stops the stand-in; requests then fail as they would offline. */
    fun stopServer() {
        server?.close()
        server = null
    }

    /** Starts the activity (again, for a restart) and waits for the first screen. */
    fun launch(): ActivityScenario<MainActivity> {
        scenarios.forEach(ActivityScenario<MainActivity>::close)
        scenarios.clear()
        // The shared AndroidViewModelFactory keeps the first test's Application, whose preferences
        // and files the view models would otherwise read.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        return ActivityScenario.launch(MainActivity::class.java).also {
            scenarios += it
            waitForText(UiText.DISCOVER.inLanguage(preferences.getString("language", null) ?: language))
        }
    }

    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 15_000) =
        compose.waitUntilExists(text, substring, timeout)
}

fun SemanticsNodeInteractionsProvider.hasNode(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

fun androidx.compose.ui.test.junit4.ComposeTestRule.waitUntilExists(text: String, substring: Boolean = false, timeout: Long = 15_000) =
    waitUntil(timeout) { hasNode(text, substring) }
