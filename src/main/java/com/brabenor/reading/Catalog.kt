package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Every entry in every language, the content revision, and the aliases that map old ids to public
 * ids. JSON (asset catalog.json and /api/catalog.json): {"revision", "aliases": {"old-id":
 * "journal:slug"}, "entries": [{"id", "url", "title", "summary", "date", "locale",
 * "readingLocale", "source", "book", "blocks": [...]}]}.
 */
class Catalog(val entries: List<Entry>, val revision: String?, private val aliases: Map<String, String>) {
    fun idFor(id: String): String = aliases[id] ?: id

    /** Fetches /api/catalog.json and stores it, so the next start reads it; throws on failure. */
    suspend fun refresh(context: Context, language: String): Catalog = withContext(Dispatchers.IO) {
        val bytes = BookSource.get("/api/catalog.json")
        read(bytes.decodeToString()).also { atomicWrite(File(context.filesDir, storedName), bytes) }
    }

    companion object {
        internal const val storedName = "catalog.json"
        private val sections = setOf("journal", "blog", "books", "papers", "skills", "meditation")

        /** "<section>:<slug>" for a site URL such as https://reading.example/<lang>/<section>/<slug>/, else null. */
        fun contentId(url: String): String? {
            val parts = readerSiteUri(url)?.rawPath?.trim('/')?.split('/') ?: return null
            if (parts.size != 3 || parts[0] !in supportedLanguages || parts[1] !in sections || parts[2].isEmpty()) return null
            return "${parts[1]}:${parts[2]}"
        }

        internal fun read(text: String): Catalog {
            val json = JSONObject(text)
            val aliases = json.optJSONObject("aliases") ?: JSONObject()
            val entries = json.getJSONArray("entries")
            return Catalog(
                List(entries.length()) { entries.getJSONObject(it).entry() },
                json.optString("revision").ifEmpty { null },
                aliases.keys().asSequence().associateWith(aliases::getString),
            )
        }

        private fun JSONObject.entry(): Entry {
            val locale = optString("locale").ifEmpty { "zh" }
            return Entry(
                id = getString("id"),
                url = getString("url"),
                title = getString("title"),
                summary = optString("summary"),
                date = optString("date").ifEmpty { null },
                locale = locale,
                readingLocale = optString("readingLocale").ifEmpty { locale },
                source = optString("source").ifEmpty { getString("url") },
                blocks = optJSONArray("blocks")?.let(::parseMixedBlocks).orEmpty(),
                book = optString("book").ifEmpty { null },
            )
        }
    }
}

/** The entries in language, or the Chinese entries when the language has none. */
fun Catalog.entriesFor(language: String): List<Entry> =
    entries.filter { it.locale == language }.ifEmpty { entries.filter { it.locale == "zh" } }

/**
 * The shipped asset catalog.json, or the copy a refresh stored when its revision is newer; a
 * catalog that cannot be read gives a failure.
 */
suspend fun loadCatalog(context: Context, preferences: SharedPreferences): Result<Catalog> = withContext(Dispatchers.IO) {
    runCatching {
        val shipped = Catalog.read(context.assets.open("catalog.json").use { it.readBytes().decodeToString() })
        val stored = File(context.filesDir, Catalog.storedName).takeIf(File::isFile)
            ?.let { file -> runCatching { Catalog.read(file.readText()) }.getOrNull() }
        stored?.takeIf { it.revision.orEmpty() > shipped.revision.orEmpty() } ?: shipped
    }
}
