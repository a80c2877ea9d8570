/*
 * Fetches a book manifest either from BookSource or from an installed portable pack.
 */
package com.brabenor.reading

internal suspend fun loadManifest(bookId: String, entry: Entry): BookManifest? =
    BookSource.manifest(bookId, entry.locale, entry.source)

/**
 * Tries the entry locale, then readingLocale if it differs; a missing or failing pack gives null
 * and moves to the next locale.
 */
internal suspend fun loadPortableManifest(entry: Entry, portable: PortableOffline, bookId: String): BookManifest? =
    listOf(entry.locale, entry.readingLocale).distinct().firstNotNullOfOrNull { locale ->
        runCatching { portable.pack("book-$bookId", locale)?.book() }.getOrNull()
    }
