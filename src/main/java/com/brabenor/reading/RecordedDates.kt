package com.brabenor.reading

import android.content.SharedPreferences
import org.json.JSONObject

/**
 * The dates stored under key ("savedDates.v1" or "readDates.v1"): a JSON object of id to epoch
 * millis. Values that are not positive numbers are left out; an unreadable value reads as empty.
 */
fun readRecordedDates(preferences: SharedPreferences, key: String): Map<String, Long> {
    val json = runCatching { JSONObject(preferences.getString(key, null) ?: "{}") }.getOrElse { return emptyMap() }
    return buildMap<String, Long> {
        json.keys().forEach { id -> json.optLong(id).takeIf { it > 0 }?.let { put(id, it) } }
    }
}

fun SharedPreferences.Editor.putRecordedDates(key: String, dates: Map<String, Long>): SharedPreferences.Editor =
    putString(key, JSONObject(dates).toString())

/** The dates under the ids idFor gives; when two ids map to one, the later date is kept. */
fun Map<String, Long>.readingCollectionDates(idFor: (String) -> String): Map<String, Long> =
    buildMap<String, Long> {
        this@readingCollectionDates.forEach { (id, date) ->
            val key = idFor(id)
            put(key, maxOf(date, get(key) ?: date))
        }
    }

/** Only the dates of the given ids. */
fun Map<String, Long>.forEntries(ids: Iterable<String>): Map<String, Long> {
    val kept = ids.toSet()
    return filterKeys { it in kept }
}
