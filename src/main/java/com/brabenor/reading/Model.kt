package com.brabenor.reading

/**
 * One catalog item. The id is the public id "<section>:<slug>" (section is one of journal, blog,
 * books, papers, skills, meditation). date is an ISO "yyyy-mm-dd" text, so it compares in order.
 */
data class Entry(
    val id: String,
    val url: String,
    val title: String,
    val summary: String = "",
    val date: String? = null,
    val section: String = id.substringBefore(':'),
    val locale: String = "zh",
    val readingLocale: String = locale,
    val source: String = url,
    val blocks: List<Block> = emptyList(),
    val version: String? = null,
    val originalUrl: String? = null,
    val attachments: List<Attachment> = emptyList(),
    /** The id of the book this entry stands for, or null. */
    val book: String? = null,
)

/**
 * type is one of "heading", "paragraph", "list", "quote", "code", "caption", "image",
 * "inline-svg" and "link". A heading's anchor is its id.
 */
data class Block(
    val type: String,
    val text: String = "",
    val url: String = "",
    val description: String = "",
    val originalUrl: String = "",
    val figure: Figure? = null,
    val id: String = "",
)

data class Figure(val caption: String?)

data class Attachment(val url: String, val title: String)

data class BookChapter(val id: String, val title: String, val url: String, val readingLocale: String)

data class BookManifest(
    val id: String,
    val title: String,
    val version: String,
    val locale: String,
    val chapters: List<BookChapter>,
    /** Files that come with the book, as "link" blocks; ChapterFooter lists them. */
    val attachments: List<Block> = emptyList(),
)

data class BookChapterLabel(val id: String, val title: String)

/** An article's content as fetched; source is the URL it came from. */
data class LoadedArticle(
    val id: String,
    val locale: String,
    val blocks: List<Block>,
    val version: String?,
    val originalUrl: String?,
    val attachments: List<Attachment>,
    val source: String,
)

enum class Panel { Settings, Recent, Favorites, Reflections, Links, Dashboard, Music, About, Scan }

/** One file of an entry that can be saved offline. */
data class OfflineResource(val url: String, val title: String)

data class OfflineBook(val manifest: BookManifest, val bytes: Long?)

/** A pack the content source offers; id is "book-<bookId>". */
data class PortableBook(val id: String, val locale: String, val title: String, val bytes: Long, val sha256: String)

data class OfflineState(
    val books: Map<String, OfflineBook> = emptyMap(),
    val busy: Boolean = false,
    val resultId: String? = null,
    val progress: Pair<Int, Int>? = null,
    val savingChoice: Boolean = false,
    val failedFiles: Int = 0,
    val portableBooks: List<PortableBook> = emptyList(),
    val articles: Set<String> = emptySet(),
    val bytes: Long = 0,
)

data class SavedReaderLocation(
    val index: Int,
    val offset: Int,
    val layout: String?,
    val blockKey: String?,
    val headingKey: String?,
    val blockTextKey: String?,
    val headingTextKey: String?,
)

/**
 * The site's origin. One setting, the system property "reading.origin", points every request of
 * the app at another server (the tests and the start use a local one); without it each caller's
 * default applies.
 */
internal fun contentOrigin(default: String = "https://reading.example"): String =
    System.getProperty("reading.origin")?.trimEnd('/') ?: default
