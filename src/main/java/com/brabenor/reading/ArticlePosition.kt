package com.brabenor.reading

import android.content.SharedPreferences

/** The preference key prefix of an article's reading position: "position:<readingLocale>:<id>". */
fun articlePositionKey(entry: Entry): String = "position:${entry.readingLocale}:${entry.id}"

/** True when a position is stored under the current key or the older "position:<locale>:<id>". */
fun SharedPreferences.hasReadingPosition(entry: Entry): Boolean =
    listOf(articlePositionKey(entry), "position:${entry.locale}:${entry.id}").any { key ->
        contains("$key:index") || contains("$key:offset")
    }
