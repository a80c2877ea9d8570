/*
 * Moves a reader's saved list, reading history, per-item dates, reader positions and book chapter
 * choices between SharedPreferences and a size-capped UTF-8 JSON document. collect gathers these
 * values from preferences, dropping any key or value that fails its regex and passing ids through
 * the catalog. encode serialises the result, and read parses bytes back with strict validation
 * that throws on any malformed field. mergeInto writes an instance into preferences as a union and
 * never overwrites a position or chapter that already exists. Position keys are compared in
 * canonical form, so article positions whose ids map to the same catalog id count as one entry.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds one transfer snapshot: saved is unordered, and history keeps reading order. read requires
 * every date key to appear in saved or history, and every position key to pass validPosition.
 */
data class ReadingTransfer(
    val saved: Set<String>,
    val history: List<String>,
    val savedDates: Map<String, Long>,
    val readDates: Map<String, Long>,
    val positions: Map<String, SavedReaderLocation>,
    val chapters: Map<String, String>,
) {
    /**
     * saved is sorted so that encoding the same set always gives the same bytes. Each position
     * becomes a seven-element array in the order that read checks at indexes 0 to 6.
     */
    fun encode(): ByteArray {
        val root = JSONObject().apply {
            put("format", format)
            put("saved", JSONArray(saved.sorted()))
            put("history", JSONArray(history))
            put("savedDates", JSONObject(savedDates))
            put("readDates", JSONObject(readDates))
            // A null field becomes JSONObject.NULL, so the array stays exactly seven long and
            // readToken can turn it back into null.
            put("positions", JSONObject(positions.toSortedMap().mapValues { (_, value) -> JSONArray(listOf(
                value.index,
                value.offset,
                value.layout,
                value.blockKey,
                value.headingKey,
                value.blockTextKey,
                value.headingTextKey,
            ).map { it ?: JSONObject.NULL }) }))
            put("chapters", JSONObject(chapters))
        }
        val bytes = root.toString().toByteArray(Charsets.UTF_8)
        // encode uses the same 8 MiB cap as read, so anything it returns passes read's size
        // checks. Larger output throws IllegalArgumentException.
        require(bytes.size <= maxBytes)
        return bytes
    }

    /**
     * Returns counts of new saved ids, new history ids, positions added, and positions skipped
     * because an entry already existed. History keeps the existing order and appends incoming ids;
     * distinct keeps the first occurrence. For example, stored a,b plus incoming b,c gives a,b,c
     * and a count of 1. Existing recorded dates are added after the imported ones, so the stored
     * date wins on a shared key.
     */
    fun mergeInto(preferences: SharedPreferences, catalog: Catalog): TransferCounts {
        val savedBefore = preferences.getStringSet("saved", emptySet()).orEmpty().toSet()
        val historyBefore = preferences.getString("history", "").orEmpty().lineSequence().filter(String::isNotEmpty).toList()
        val mergedSaved = savedBefore + saved.map(catalog::idFor)
        val mergedHistory = (historyBefore + history.map(catalog::idFor)).distinct()
        val all = preferences.all
        // Stored position names are canonicalised first, so an import cannot add a second copy of
        // an entry stored under a non-canonical article id.
        val existing = positionNames(all).mapTo(mutableSetOf()) { key -> canonicalPosition(key, catalog) }
        val editor = preferences.edit()
            .putStringSet("saved", mergedSaved)
            .putString("history", mergedHistory.joinToString("\n"))
            .putRecordedDates(
                "savedDates.v1",
                savedDates.readingCollectionDates(catalog::idFor).forEntries(mergedSaved) +
                    readRecordedDates(preferences, "savedDates.v1"),
            )
            .putRecordedDates(
                "readDates.v1",
                readDates.readingCollectionDates(catalog::idFor).forEntries(mergedHistory) +
                    readRecordedDates(preferences, "readDates.v1"),
            )
        var addedPositions = 0
        positions.forEach { (key, value) ->
            val canonical = canonicalPosition(key, catalog)
            // add returns false for a position already stored or already taken from this import,
            // so duplicates inside the incoming map are skipped too.
            if (!existing.add(canonical)) return@forEach
            // These suffixes are the same ones collect reads, so a merged position can be exported
            // again.
            editor.putInt("$canonical:index", value.index)
            editor.putInt("$canonical:offset", value.offset)
            editor.putString("$canonical:layout", value.layout)
            editor.putString("$canonical:block", value.blockKey)
            editor.putString("$canonical:heading", value.headingKey)
            editor.putString("$canonical:block-text", value.blockTextKey)
            editor.putString("$canonical:heading-text", value.headingTextKey)
            addedPositions++
        }
        chapters.forEach { (key, value) ->
            val preference = "book-chapter:$key"
            // Any existing value under this key is kept, whatever its type.
            if (preference !in all) {
                editor.putString(preference, value)
            }
        }
        // commit writes synchronously, so the counts are returned only after a successful write; a
        // false result throws IllegalStateException.
        check(editor.commit())
        return TransferCounts(
            mergedSaved.size - savedBefore.size,
            mergedHistory.size - historyBefore.distinct().size,
            addedPositions,
            positions.size - addedPositions,
        )
    }

    companion object {
        private const val format = "wy-reading-transfer-v1"
        private const val maxBytes = 8 * 1024 * 1024
        /**
         * Upper bound for a position index or offset; collect clamps to it and read rejects
         * anything above it.
         */
        private const val maxPosition = 10_000_000
        /**
         * Upper bound on entries in each imported array or object.
         */
        private const val maxRecords = 20_000
        /**
         * An id is one of six kinds, a colon, then 1 to 221 characters that start with a letter or
         * digit.
         */
        private val publicId = Regex("(journal|blog|books|papers|skills|meditation):[A-Za-z0-9][A-Za-z0-9_./%#:-]{0,220}")
        private val slug = Regex("[A-Za-z0-9][A-Za-z0-9_.%#-]{0,160}")
        /**
         * Accepts exactly 64 lowercase hex characters.
         */
        private val digest = Regex("[0-9a-f]{64}")
        private val anchor = Regex("anchor:[A-Za-z0-9_%.:#-]{1,160}")
        /**
         * Group 1 is the locale and group 2 the whole id; canonicalPosition depends on these group
         * numbers.
         */
        private val articlePosition = Regex("position:(zh|en|ja|ko|th|vi|id):($publicId)")
        private val bookPosition = Regex("book-position:$slug:$slug")
        private val onlineBookPosition = Regex("book-online-position:(zh|en|ja|ko|th|vi|id):$slug:$slug")

        /**
         * Ids are checked against publicId both before and after catalog.idFor, so an id is kept
         * only when the stored value and the mapped value both match.
         */
        fun collect(context: Context, preferences: SharedPreferences, catalog: Catalog, anchorLegacyPositions: Boolean): ReadingTransfer {
            val all = preferences.all
            val saved = preferences.getStringSet("saved", emptySet()).orEmpty().filter(publicId::matches)
                .map(catalog::idFor).filter(publicId::matches).toSet()
            val history = preferences.getString("history", "").orEmpty().lineSequence().filter(publicId::matches)
                .map(catalog::idFor).filter(publicId::matches).distinct().toList()
            // Names that are already canonical come first, so they win over legacy duplicates.
            val rawPositionNames = positionNames(all).sortedBy { name -> name != canonicalPosition(name, catalog) }
            // This list runs parallel to rawPositionNames, and the two are zipped below.
            val canonicalPositions = rawPositionNames.map { canonicalPosition(it, catalog) }
            // Only a Boolean true under ":current-layout" marks a position as a target. Those
            // targets are left out of the legacy layout lookup.
            val targetKeys = rawPositionNames.zip(canonicalPositions).filter { (raw, _) ->
                all["$raw:current-layout"] == true
            }.map(Pair<String, String>::second).toSet()
            // The legacy asset is read only when the flag is set, and only for positions without
            // that marker.
            val legacyLayouts = if (anchorLegacyPositions) readLegacyArticleLayouts(context, catalog, canonicalPositions.toSet() - targetKeys) else emptyMap()
            val positions = buildMap<String, SavedReaderLocation> {
                rawPositionNames.zip(canonicalPositions).forEach { (raw, canonical) ->
                    val index = (all["$raw:index"] as? Int ?: 0).coerceIn(0, maxPosition)
                    val offset = (all["$raw:offset"] as? Int ?: 0).coerceIn(0, maxPosition)
                    // Tokens that fail their patterns become null here instead of aborting the
                    // export.
                    val captured = SavedReaderLocation(
                        index = index,
                        offset = offset,
                        layout = all["$raw:layout"].safeToken(digest),
                        blockKey = all["$raw:block"].safeToken(digest, anchor),
                        headingKey = all["$raw:heading"].safeToken(digest, anchor),
                        blockTextKey = all["$raw:block-text"].safeToken(digest),
                        headingTextKey = all["$raw:heading-text"].safeToken(digest),
                    )
                    val layout = legacyLayouts[canonical]
                    // A legacy layout is used only when one exists for this position and the
                    // stored layout token was missing or invalid. In that case layout.capture
                    // builds the location from the clamped index and offset.
                    val positioned = if (layout == null || captured.layout != null) captured else {
                        layout.capture(index, offset)
                    }
                    // Because canonical names were sorted first, putIfAbsent keeps the canonical
                    // entry over any legacy entry that maps to it.
                    putIfAbsent(canonical, positioned)
                }
            }
            // A chapter entry is dropped without error unless its value is a String and both the
            // book id and the chapter match slug.
            val chapters = buildMap {
                for ((key, value) in all) {
                    if (!key.startsWith("book-chapter:") || value !is String) continue
                    val bookId = key.removePrefix("book-chapter:")
                    if (bookId.matches(slug) && value.matches(slug)) put(bookId, value)
                }
            }
            // forEntries limits the dates to the already filtered saved and history ids.
            return ReadingTransfer(
                saved,
                history,
                readRecordedDates(preferences, "savedDates.v1").readingCollectionDates(catalog::idFor).forEntries(saved),
                readRecordedDates(preferences, "readDates.v1").readingCollectionDates(catalog::idFor).forEntries(history),
                positions,
                chapters,
            )
        }

        /**
         * Reads the stream in chunks and fails once the running total would pass 8 MiB, so
         * oversized input is never fully buffered.
         */
        fun read(source: InputStream): ReadingTransfer {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val count = source.read(buffer)
                if (count < 0) break
                require(output.size() + count <= maxBytes)
                output.write(buffer, 0, count)
            }
            val bytes = output.toByteArray()
            // Empty input fails here, before any JSON parsing.
            require(bytes.size in 1..maxBytes)
            // Invalid UTF-8 throws instead of being replaced.
            val text = bytes.decodeToString(throwOnInvalidSequence = true)
            val tokener = JSONTokener(text)
            val root = tokener.nextValue() as? JSONObject ?: error("Expected a reading data object")
            require(tokener.nextClean() == '\u0000')
            require(root.get("format") == format)
            // Duplicate saved ids collapse into one; for history, distinct keeps the first
            // occurrence.
            val saved = root.getJSONArray("saved").readIds().toSet()
            val history = root.getJSONArray("history").readIds().distinct()
            // Dates for history use its set form, because each date key must belong to the
            // matching id collection.
            val savedDates = root.getJSONObject("savedDates").readDates(saved)
            val readDates = root.getJSONObject("readDates").readDates(history.toSet())
            val positionsObject = root.getJSONObject("positions")
            require(positionsObject.length() <= maxRecords)
            // Keys are only validated here. mergeInto canonicalises them later.
            val positions = positionsObject.keys().asSequence().associateWith { key ->
                require(validPosition(key))
                val value = positionsObject.getJSONArray(key)
                require(value.length() == 7)
                SavedReaderLocation(
                    index = value.get(0).positionNumber(),
                    offset = value.get(1).positionNumber(),
                    layout = value.get(2).readToken(digest),
                    blockKey = value.get(3).readToken(digest, anchor),
                    headingKey = value.get(4).readToken(digest, anchor),
                    blockTextKey = value.get(5).readToken(digest),
                    headingTextKey = value.get(6).readToken(digest),
                )
            }
            val chaptersObject = root.getJSONObject("chapters")
            require(chaptersObject.length() <= maxRecords)
            val chapters = chaptersObject.keys().asSequence().associateWith { book ->
                require(book.matches(slug))
                val value = chaptersObject.get(book)
                require(value is String && value.matches(slug))
                value
            }
            return ReadingTransfer(saved, history, savedDates, readDates, positions, chapters)
        }

        fun validPosition(key: String): Boolean =
            key.matches(articlePosition) || key.matches(bookPosition) || key.matches(onlineBookPosition)

        /**
         * Only article positions are rewritten. For example, "position:en:blog:x" becomes
         * "position:en:" followed by catalog.idFor("blog:x"), and book keys come back unchanged.
         */
        fun canonicalPosition(key: String, catalog: Catalog): String =
            articlePosition.matchEntire(key)?.let { match ->
                "position:${match.groupValues[1]}:${catalog.idFor(match.groupValues[2])}"
            } ?: key

        /**
         * Returns early without opening the asset when no target is an article position. Each
         * catalog item becomes a ReaderLayout of Blocks, but only when its position key is one of
         * the targets; if two items give the same key, the later one wins.
         */
        private fun readLegacyArticleLayouts(context: Context, catalog: Catalog, requiredTargets: Set<String>): Map<String, ReaderLayout> {
            if (requiredTargets.none { it.startsWith("position:") }) return emptyMap()
            return context.assets.open("migration/build12-catalog.json").bufferedReader().use {
                JSONObject(it.readText())
            }.run {
                require(getInt("schema") == 1)
                val items = getJSONArray("items")
                buildMap {
                    for (itemIndex in 0 until items.length()) {
                        val item = items.getJSONObject(itemIndex)
                        // The id taken from the url is preferred; the catalog mapping of the
                        // item's id is used only when that yields null.
                        val contentId = Catalog.contentId(item.getString("url")) ?: catalog.idFor(item.getString("id"))
                        val positionKey = "position:${item.getString("locale")}:$contentId"
                        if (positionKey !in requiredTargets) continue
                        val source = item.getJSONArray("blocks")
                        put(positionKey, ReaderLayout(List(source.length()) { index ->
                            val block = source.getJSONObject(index)
                            Block(block.getString("type"), block.optString("text"), block.optString("url"), block.optString("description"))
                        }))
                    }
                }
            }
        }

        /**
         * Every element must be a String matching publicId, and the array may hold at most
         * maxRecords elements.
         */
        private fun JSONArray.readIds(): List<String> {
            require(length() <= maxRecords)
            return List(length()) { position ->
                val value = get(position)
                require(value is String && value.matches(publicId))
                value
            }
        }

        /**
         * Each value must be a positive JSON integer. Decimals, strings and zero are rejected, as
         * is any key that is not in ids.
         */
        private fun JSONObject.readDates(ids: Set<String>): Map<String, Long> {
            require(length() <= maxRecords)
            return keys().asSequence().associateWith { id ->
                require(id in ids)
                val value = get(id)
                require(value is Int || value is Long)
                (value as Number).toLong().also { require(it > 0) }
            }
        }

        private fun Any.positionNumber(): Int {
            require(this is Int && this in 0..maxPosition)
            return this
        }

        /**
         * Returns null for a non-String or for a string that matches none of the patterns.
         */
        private fun Any?.safeToken(vararg patterns: Regex): String? =
            (this as? String)?.takeIf { value -> patterns.any(value::matches) }

        /**
         * An explicit JSON null becomes null, but any other value that fails the patterns throws,
         * unlike safeToken.
         */
        private fun Any?.readToken(vararg patterns: Regex): String? {
            if (this == JSONObject.NULL) return null
            return requireNotNull(safeToken(*patterns))
        }

        /**
         * A base name comes from either an ":index" or an ":offset" key, so a position stored with
         * only one of them still counts. For example, "book-position:a:b:index" gives
         * "book-position:a:b", and distinct merges it with the name from the ":offset" key.
         */
        private fun positionNames(values: Map<String, Any?>): List<String> =
            values.keys.asSequence()
                .filter { it.endsWith(":index") || it.endsWith(":offset") }
                .map { it.substringBeforeLast(':') }
                .filter(::validPosition)
                .distinct()
                .toList()
    }
}
