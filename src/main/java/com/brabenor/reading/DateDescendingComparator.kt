/*
 * Orders entries newest date first; swapped compareValues operands also put null dates last.
 */
package com.brabenor.reading

import java.util.Comparator

internal class DateDescendingComparator : Comparator<Entry> {
    override fun compare(left: Entry, right: Entry): Int =
        compareValues(right.date, left.date)
}
