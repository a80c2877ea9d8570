/*
 * Adds a title tiebreak to another entry comparator.
 */
package com.brabenor.reading

import java.util.Comparator

internal class ThenByTitle(private val previous: Comparator<Entry>) : Comparator<Entry> {
    override fun compare(left: Entry, right: Entry): Int {
        val first = previous.compare(left, right)
        // Any nonzero result from previous, such as -1, returns unchanged, titles ignored.
        if (first != 0) return first
        return compareValues(left.title, right.title)
    }
}
