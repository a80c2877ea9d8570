/*
 * Checks PortableOffline's pack rules against the stub site that ReadingAppRule copies into a
 * fresh temporary folder for each test, so a test may rewrite the pack index without affecting the
 * others. One test filters the index rows. One checks that refused installs leave nothing
 * installed. One installs the listed pack, reads a chapter through it and removes it again.
 */
package com.brabenor.reading

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pack and article rules the offline jobs rest on, against the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PortableOfflineTest {
    @get:Rule
    val app = ReadingAppRule()

    private val portable by lazy { PortableOffline(app.context) }
    private val sha = "7c3233b5434af8dffa8ca15d9a1dcdfbc27393fccca81d7d9b5b5ff3d3960068"
    /**
     * The one pack the stub index lists; install succeeds only when both its size of 1039 and this
     * digest match.
     */
    private val notes = PortableBook("book-field-notes", "zh", "田野笔记", 1039, sha)

    @Test
    fun indexKeepsOnlyRowsWithABookSlugIdASlugLocaleAndASha256() {
        fun row(id: String, locale: String = "zh", sha256: String = sha) =
            """{"id":"$id","locale":"$locale","title":"t","bytes":1,"sha256":"$sha256","file":"f.json"}"""
        // Only the first row passes. The others lack the book- prefix, use upper case, have a
        // double or trailing hyphen, an underscored locale, an upper-case digest, or a digest one
        // character short.
        File(app.site, "api/packs/index.json").writeText(
            """{"packs":[${listOf(
                row("book-field-notes"), row("field-notes"), row("book-Field"), row("book--x"), row("book-x-"),
                row("book-x", locale = "zh_CN"), row("book-x", sha256 = sha.uppercase()), row("book-x", sha256 = sha.drop(1)),
            ).joinToString(",")}]}""",
        )
        // The kept row is compared as a whole, so its title and bytes come from the index row
        // written here, not from the stub's real pack.
        assertEquals(listOf(notes.copy(title = "t", bytes = 1)), portable.available())
    }

    @Test
    fun installRefusesUnlistedOversizedAndMismatchedPacks() {
        fun refusal(book: PortableBook) = runCatching { portable.install(book) }.exceptionOrNull()?.message
        assertEquals("Pack not listed", refusal(notes.copy(locale = "en")))
        assertEquals("Pack too large", refusal(notes.copy(bytes = 33L * 1024 * 1024)))
        assertEquals("Pack size mismatch", refusal(notes.copy(bytes = 1038)))
        assertEquals("Pack digest mismatch", refusal(notes.copy(sha256 = "0".repeat(64))))
        // None of the four refused installs leaves an installed id behind.
        assertEquals(emptySet<String>(), portable.installedIds())
    }

    @Test
    fun chaptersAreReadFromTheInstalledPackOfTheBooksLocale() {
        portable.install(notes)
        val pack = portable.pack("book-field-notes", "zh")!!
        assertEquals(1039L, pack.bytes)
        val book = pack.book()!!
        assertEquals(listOf("ch-1", "ch-2", "ch-3"), book.chapters.map { it.id })
        assertEquals("水很清，能看见石头。", portable.chapter(book, book.chapters[1])!![2].text)
        // The same chapter under another locale finds no installed pack and gives null rather than
        // throwing.
        assertNull(portable.chapter(book.copy(locale = "en"), book.chapters[1]))
        portable.remove("book-field-notes")
        assertEquals(emptySet<String>(), portable.installedIds())
    }
}
