/*
 * Checks the data rules that need no screen: mapping site URLs and aliases to content ids,
 * filtering public file URLs, storing read and saved dates in preferences, and building article
 * position keys. These tests share one catalog that has no entries and a single alias from
 * journal:morning-light to journal:first-light. The date merge and position transfer use that
 * alias to fold old ids into current ones.
 */
package com.brabenor.reading

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * The third argument maps old ids to current ones; idFor and canonicalPosition resolve through
     * it.
     */
    private val catalog = Catalog(emptyList(), "r", mapOf("journal:morning-light" to "journal:first-light"))

    @Test
    fun idsOfSiteUrlsAndAliases() {
        // Paths are language, section and slug. A trailing slash is accepted, and the alias in the
        // slug resolves to its current id.
        assertEquals("journal:first-light", Catalog.contentId("https://reading.example/en/journal/first-light/"))
        assertEquals("books:field-notes", Catalog.contentId("https://reading.example/zh/books/field-notes"))
        // Each URL must give null: an unknown language or section, an extra path segment, a
        // missing slug, another host, or plain http.
        for (url in listOf(
            "https://reading.example/fr/journal/a/", // unknown language
            "https://reading.example/en/news/a/", // unknown section
            "https://reading.example/en/journal/a/b/", // too deep
            "https://reading.example/en/journal/",
            "https://elsewhere.example/en/journal/a/",
            "http://reading.example/en/journal/a/",
        )) assertNull(url, Catalog.contentId(url))
    }

    @Test
    fun publicFileUrlTakesOnlyCleanFilesOnTheSite() {
        val apk = "https://reading.example/downloads/apps/android/reading-0.4.20.apk"
        // An accepted URL keeps its raw path unchanged.
        assertEquals("/downloads/apps/android/reading-0.4.20.apk", publicFileUrl(apk)?.rawPath)
        // Rejected cases cover a query, a fragment, dot segments whether raw or percent-encoded,
        // an empty segment, another host, and a URL with no path.
        for (url in listOf(
            "$apk?x=1",
            "$apk#top",
            "https://reading.example/downloads/../secret.apk",
            "https://reading.example/downloads/%2e%2e/secret.apk",
            "https://reading.example/downloads//a.apk",
            "https://elsewhere.example/downloads/a.apk",
            "https://reading.example",
        )) assertNull(url, publicFileUrl(url))
    }

    @Test
    fun recordedDatesRoundTripAndKeepTheLaterDateOnCollision() {
        val preferences = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("t", Context.MODE_PRIVATE)
        val dates = mapOf("journal:first-light" to 5L, "blog:a" to 7L)
        // commit writes synchronously, so the read on the next line sees the stored map.
        preferences.edit().putRecordedDates("readDates.v1", dates).commit()
        assertEquals(dates, readRecordedDates(preferences, "readDates.v1"))
        // A stored object is read value by value: the negative and the non-numeric entries are
        // dropped and only "c" survives. Text that is not JSON reads as an empty map.
        preferences.edit().putString("readDates.v1", """{"a": -1, "b": "x", "c": 3}""").putString("savedDates.v1", "[").commit()
        assertEquals(mapOf("c" to 3L), readRecordedDates(preferences, "readDates.v1"))
        assertEquals(emptyMap<String, Long>(), readRecordedDates(preferences, "savedDates.v1"))
        // Worked values: with old 1, the alias merge keeps first-light at 5; with old 9, it keeps
        // 9. blog:a has no alias and keeps 2.
        for (old in listOf(1L, 9L)) {
            val merged = mapOf("journal:morning-light" to old, "journal:first-light" to 5L, "blog:a" to 2L)
                .readingCollectionDates(catalog::idFor)
            assertEquals(mapOf("journal:first-light" to maxOf(old, 5L), "blog:a" to 2L), merged)
        }
    }

    @Test
    fun articlePositionKeysAreOnesReadingTransferCarries() {
        // Builds the entry's URL from its id by turning the colon into a path separator.
        fun entry(id: String, locale: String, reading: String) =
            Entry(id, "https://reading.example/$locale/${id.replace(':', '/')}/", "t", locale = locale, readingLocale = reading)
        // The key takes the entry's reading locale ("ja"), not its page locale ("en"), followed by
        // the id.
        assertEquals("position:ja:journal:first-light", articlePositionKey(entry("journal:first-light", "en", "ja")))
        // Transfer maps an old id to the current one only for keys its position pattern accepts.
        assertEquals(
            articlePositionKey(entry("journal:first-light", "en", "en")),
            ReadingTransfer.canonicalPosition(articlePositionKey(entry("journal:morning-light", "en", "en")), catalog),
        )
    }
}
