package com.brabenor.reading

/**
 * Lives in ReadingSession, so it outlives the Explore screen: coming back with the same catalog
 * list and query reuses the last results instead of matching the whole catalog again.
 */
class ReaderSearchSession {
    private var entries: List<Entry>? = null
    private var query = ""
    private var results = emptyList<Entry>()

    /**
     * Every word of the query must occur, ignoring case, in the title, the summary or a block's
     * text. A blank query matches nothing.
     */
    fun search(entries: List<Entry>, query: String): List<Entry> {
        if (entries !== this.entries || query != this.query) {
            val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
            results = if (words.isEmpty()) emptyList() else entries.filter { entry ->
                val text = buildString {
                    append(entry.title).append('\n').append(entry.summary)
                    entry.blocks.forEach { append('\n').append(it.text) }
                }.lowercase()
                words.all { it in text }
            }
            this.entries = entries
            this.query = query
        }
        return results
    }
}
