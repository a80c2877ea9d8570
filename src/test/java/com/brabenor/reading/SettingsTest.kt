/*
 * Drives the Settings panel in Chinese through the whole app: switching the language, the dark
 * theme with its system bars, large text in the reader, exporting and importing the transfer file
 * through a faked document picker, and the website link. Each test reaches an option through
 * setting, which opens Settings from Discover and scrolls the list before tapping. Picker requests
 * are answered by handing a result straight to the activity.
 */
package com.brabenor.reading

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings as a Chinese reader uses them; texts come from the app's own UiText. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val app = ReadingAppRule("zh")

    /**
     * The unmerged tree is searched so that texts inside merged clickable rows are found as nodes
     * of their own.
     */
    private fun text(value: String) = app.compose.onNodeWithText(value, useUnmergedTree = true)

    /** Opens Settings from Discover and taps [option], scrolling the settings list to it. */
    private fun setting(option: String) {
        text(UiText.SETTINGS.inLanguage("zh")).performClick()
        app.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(option))
        text(option).performClick()
    }

    /** Answers the document request the app just started with [uri]. */
    private fun answer(scenario: ActivityScenario<MainActivity>, uri: Uri) = scenario.onActivity {
        // The picker intent the app started for a result, answered as if the user had picked the
        // uri.
        val request = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun englishRelabelsTheTabsAndTheContent() {
        app.launch()
        setting("English")
        app.compose.onNodeWithContentDescription(UiText.BACK.inLanguage("en")).performClick()
        // An English content line, awaited before the tab labels are checked.
        app.waitForText("Start reading from real questions (this week)")
        // Each tab must show its English label and no longer its Chinese one.
        for (tab in listOf(UiText.DISCOVER, UiText.RESEARCH, UiText.EXPLORE)) {
            text(tab.inLanguage("en")).assertExists()
            text(tab.inLanguage("zh")).assertDoesNotExist()
        }
    }

    @Test
    fun darkThemeDarkensTheAppAndTheBars() {
        val scenario = app.launch()
        fun lightBars(): List<Boolean> {
            var bars = emptyList<Boolean>()
            scenario.onActivity {
                val controller = WindowCompat.getInsetsController(it.window, it.window.decorView)
                bars = listOf(controller.isAppearanceLightStatusBars, controller.isAppearanceLightNavigationBars)
            }
            return bars
        }
        // Both bars use light appearance on the light theme, then lose it once the dark theme is
        // chosen.
        assertEquals(listOf(true, true), lightBars())
        val dark = UiText.DARK.inLanguage("zh")
        setting(dark)
        app.compose.waitForIdle()
        assertEquals(listOf(false, false), lightBars())
        // The option's own label now draws in the dark palette's onSurface colour.
        assertEquals(DarkColors.onSurface, text(dark).layout().layoutInput.style.color)
    }

    @Test
    fun largeTextEnlargesTheReadersText() {
        app.launch()
        setting(UiText.LARGE.inLanguage("zh"))
        app.compose.onNodeWithContentDescription(UiText.BACK.inLanguage("zh")).performClick()
        app.scrollTo("晨光笔记")
        text("晨光笔记").performClick()
        val paragraph = "每天早上写三行，记下昨天学到的东西。"
        app.waitForText(paragraph)
        // The expected size is 17 times 1.2, which is 20.4; the tolerance of 0.01 absorbs float
        // rounding.
        assertEquals(17 * 1.2f, text(paragraph).layout().layoutInput.style.fontSize.value, 0.01f)
    }

    @Test
    fun exportedDataMergesOnAFreshInstallAndABadFileShowsTheError() {
        // Seeded data: one saved entry, two history entries and one position, which the confirm
        // text later counts as 1, 2 and 1.
        app.preferences.edit()
            .putStringSet("saved", setOf("journal:first-light"))
            .putString("history", "journal:first-light\nbooks:field-notes")
            .putInt("position:zh:journal:first-light:index", 3)
            .commit()
        var scenario = app.launch()
        setting(UiText.MIGRATION_EXPORT.inLanguage("zh"))
        // The document the picker gives; the host cannot open file descriptors, so its streams are the file's.
        val file = File(app.context.cacheDir, "transfer.json")
        val document = Uri.parse("content://documents/transfer.json")
        // Both suppliers use the same cache file, so the later import reads back what the export
        // wrote.
        shadowOf(app.context.contentResolver).registerOutputStreamSupplier(document) { file.outputStream() }
        shadowOf(app.context.contentResolver).registerInputStreamSupplier(document) { file.inputStream() }
        answer(scenario, document)
        app.waitForText(UiText.MIGRATION_EXPORTED.inLanguage("zh"))

        // A fresh install: nothing stored but the language.
        scenario.close()
        // commit writes synchronously, so the cleared state is stored before the relaunch reads
        // it.
        app.preferences.edit().clear().putString("language", "zh").commit()
        scenario = app.launch()
        setting(UiText.MIGRATION_IMPORT.inLanguage("zh"))
        answer(scenario, document)
        app.waitForText(UiText.MIGRATION_CONFIRM.inLanguage("zh", 1, 2, 1))
        text(UiText.MIGRATION_MERGE.inLanguage("zh")).performClick()
        // The merge result repeats the three counts with a fourth of 0, and the stored saved set
        // and position match the export.
        app.waitForText(UiText.MIGRATION_IMPORTED.inLanguage("zh", 1, 2, 1, 0))
        assertEquals(setOf("journal:first-light"), app.preferences.getStringSet("saved", null))
        assertEquals(3, app.preferences.getInt("position:zh:journal:first-light:index", 0))

        // Changing only the format tag makes the file unreadable, so the error shows and no merge
        // button is offered.
        file.writeText(file.readText().replace("wy-reading-transfer-v1", "wy-reading-transfer-v0"))
        text(UiText.MIGRATION_IMPORT.inLanguage("zh")).performClick()
        answer(scenario, document)
        app.waitForText(UiText.MIGRATION_ERROR.inLanguage("zh"))
        assertFalse(app.compose.hasNode(UiText.MIGRATION_MERGE.inLanguage("zh")))
    }

    @Test
    fun visitTheWebsiteOpensTheAuthorSiteInTheInAppBrowser() {
        app.launch()
        setting(UiText.VISIT_WEBSITE.inLanguage("zh"))
        // The in-app browser, drawn over the shell: its bar shows the address and offers the system browser.
        app.waitForText("https://author-site.example/zh/")
        text(UiText.OPEN_BROWSER.inLanguage("zh")).assertExists()
        // No activity was started outside the app, so the page opened inside it.
        assertEquals(null, shadowOf(app.context as android.app.Application).nextStartedActivity)
    }
}

/** The text layout the node last drew, which holds the style it drew with. */
fun SemanticsNodeInteraction.layout(): TextLayoutResult {
    // GetTextLayoutResult fills the list it is given; single() fails unless exactly one layout
    // came back.
    val results = mutableListOf<TextLayoutResult>()
    fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
    return results.single()
}
