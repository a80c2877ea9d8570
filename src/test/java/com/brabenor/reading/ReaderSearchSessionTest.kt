/*
 * Checks ReaderSearchSession matching. The query is split on any whitespace and matched without
 * regard to case. Every word must occur in one entry's title, summary or block text, though
 * different words may come from different fields.
 */
package com.brabenor.reading

import org.junit.Assert.assertEquals
import org.junit.Test

class ReaderSearchSessionTest {
    @Test
    fun everyWordMustOccurInTitleSummaryOrTextAndANewListOrQueryIsSearchedAgain() {
        val notes = Entry("a:1", "u1", "Field Notes", "A small book", blocks = listOf(Block("paragraph", "Three chapters")))
        val light = Entry("a:2", "u2", "First light", "Morning lines")
        val session = ReaderSearchSession()
        val entries = listOf(notes, light)
        assertEquals(listOf(notes), session.search(entries, "  notes\tCHAPTERS "))
        assertEquals(listOf(light), session.search(entries, "morning light"))
        assertEquals(emptyList<Entry>(), session.search(entries, "morning chapters"))
        assertEquals(emptyList<Entry>(), session.search(entries, "   "))
        // A changed list is searched anew even with the same query, as the next call shows with
        // both entries.
        assertEquals(listOf(light), session.search(listOf(light), "l"))
        assertEquals(listOf(notes, light), session.search(entries, "l"))
    }
}
