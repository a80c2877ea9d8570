/*
 * A predicate that accepts an entry exactly when the preferences hold a reading position for it.
 */
package com.brabenor.reading

import android.content.SharedPreferences

internal class ReadingPositionFilter(private val preferences: SharedPreferences) : (Entry) -> Boolean {
    override fun invoke(entry: Entry): Boolean = preferences.hasReadingPosition(entry)
}
