/*
 * Filters and deduplicates visit events before handing them to the log callback. It remembers the
 * last screen and the last article reported, and clear forgets them so the next visit is reported
 * again.
 */
package com.brabenor.reading

class ReaderAnalyticsEvents(private val log: (String, Map<String, String>) -> Unit) {
    private var screen: Pair<String, String?>? = null
    private var article: Pair<Int, String>? = null

    fun screenVisible(route: String, key: String?) {
        if (route !in AnalyticsScreens) return
        val visit = route to key
        // The key is part of the identity, so route "article" with key a and then key b logs two
        // screen_view events, both named article.
        if (visit == screen) return
        screen = visit
        log("screen_view", mapOf("screen_name" to route))
    }

    fun articleVisible(visit: Int, id: String, language: String) {
        if (language !in supportedLanguages || id.length > 100 || !PublicAnalyticsId.matches(id)) return
        val identity = visit to id
        if (identity == article) return
        article = identity
        log(
            "article_open",
            mapOf(
                "content_id" to id,
                "content_language" to language,
            ),
        )
    }

    fun clear() {
        screen = null
        article = null
    }
}
