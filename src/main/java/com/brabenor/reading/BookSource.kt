package com.brabenor.reading

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Requests to the content server; every one goes to contentOrigin(). */
object BookSource {
    /** The book's manifest from /api/books/<bookId>/<locale>/manifest.json, or null when it cannot be read. */
    suspend fun manifest(bookId: String, locale: String, source: String): BookManifest? = withContext(Dispatchers.IO) {
        runCatching {
            parseManifest(JSONObject(get("/api/books/$bookId/$locale/manifest.json").decodeToString()))
        }.getOrNull()
    }

    /** Fetches the chapter HTML at its url (a site path, or an absolute URL on the site) and parses it; throws on failure. */
    suspend fun chapter(book: BookManifest, chapter: BookChapter): List<Block> = withContext(Dispatchers.IO) {
        val path = if (chapter.url.startsWith("/")) {
            chapter.url
        } else {
            readerSiteUri(chapter.url)?.rawPath ?: throw IOException("Chapter outside the site: ${chapter.url}")
        }
        parseBookChapter(get(path).decodeToString(), book, chapter)
    }

    /** The HTML of the official apps page, which holds script#app-download-config. */
    fun fetchAppDownloads(): String = get("/zh/apps/").decodeToString()

    /** GET contentOrigin() + path; any status but 200 throws IOException. */
    fun get(path: String): ByteArray {
        val connection = URL(contentOrigin() + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK) throw IOException("HTTP $status for $path")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    /** {"id", "title", "version", "locale", "chapters": [{"id", "title", "url", "readingLocale"}]} */
    internal fun parseManifest(json: JSONObject): BookManifest {
        val chapters = json.getJSONArray("chapters")
        return BookManifest(
            id = json.getString("id"),
            title = json.getString("title"),
            version = json.getString("version"),
            locale = json.getString("locale"),
            chapters = List(chapters.length()) { index ->
                val chapter = chapters.getJSONObject(index)
                BookChapter(
                    chapter.getString("id"),
                    chapter.getString("title"),
                    publicSiteUrl(chapter.getString("url")),
                    chapter.optString("readingLocale").ifEmpty { json.getString("locale") },
                )
            },
            attachments = json.optJSONArray("attachments")?.let(::parseMixedBlocks).orEmpty(),
        )
    }
}
