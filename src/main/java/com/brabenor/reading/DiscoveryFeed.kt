package com.brabenor.reading

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Discover page of one language. JSON (assets discover/<lang>.json and /api/discover/<lang>.json):
 * {"language", "headline", "featured": [entry ids], "sections": [research section names]}.
 */
class DiscoveryFeed(val language: String, val headline: String, val featured: List<String>, val sections: List<String>) {
    companion object {
        /** The copy a refresh stored, else the shipped feed of the language, else the Chinese one. */
        suspend fun local(context: Context, language: String): DiscoveryFeed = withContext(Dispatchers.IO) {
            val stored = storedFile(context, language)
            val text = if (stored.isFile) {
                stored.readText()
            } else {
                val name = "$language.json".takeIf { context.assets.list("discover")?.contains(it) == true } ?: "zh.json"
                context.assets.open("discover/$name").use { it.readBytes().decodeToString() }
            }
            read(text)
        }

        /** Fetches /api/discover/<language>.json and stores it; null when that fails. */
        fun refresh(context: Context, language: String): DiscoveryFeed? = runCatching {
            val bytes = BookSource.get("/api/discover/$language.json")
            read(bytes.decodeToString()).also { atomicWrite(storedFile(context, language), bytes) }
        }.getOrNull()

        private fun storedFile(context: Context, language: String) = File(context.filesDir, "discover/$language.json")

        private fun read(text: String): DiscoveryFeed {
            val json = JSONObject(text)
            return DiscoveryFeed(
                json.getString("language"),
                json.getString("headline"),
                json.getJSONArray("featured").strings(),
                json.getJSONArray("sections").strings(),
            )
        }

        private fun JSONArray.strings(): List<String> = List(length()) { getString(it) }
    }
}
