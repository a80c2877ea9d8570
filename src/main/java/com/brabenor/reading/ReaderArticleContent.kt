package com.brabenor.reading

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * An article's content: (when network is true) /api/articles/<locale>/<section>/<slug>.json, else
 * or when that fails the copy the offline cache stored, so a changed article is seen once online.
 * Book packs hold no articles, so portable is not read here.
 */
internal object ReaderArticleContent {
    fun load(context: Context, entry: Entry, portable: PortableOffline, network: Boolean): LoadedArticle? =
        (if (network) runCatching { fetch(entry) }.getOrNull() else null)
            ?: storedArticle(context, entry.id, entry.locale)

    private fun fetch(entry: Entry): LoadedArticle {
        val path = "/api/articles/${entry.locale}/${entry.section}/${entry.id.substringAfter(':')}.json"
        return parse(JSONObject(BookSource.get(path).decodeToString()), contentOrigin() + path)
    }

    /**
     * {"id", "locale", "version", "originalUrl", "source", "blocks": [...], "attachments":
     * [{"url", "title"}]}; source falls back to the URL it was read from.
     */
    fun parse(json: JSONObject, from: String): LoadedArticle {
        val files = json.optJSONArray("attachments") ?: JSONArray()
        return LoadedArticle(
            id = json.getString("id"),
            locale = json.getString("locale"),
            blocks = parseMixedBlocks(json.getJSONArray("blocks")),
            version = json.optString("version").ifEmpty { null },
            originalUrl = json.optString("originalUrl").ifEmpty { null },
            attachments = List(files.length()) { index ->
                files.getJSONObject(index).let { Attachment(publicSiteUrl(it.getString("url")), it.optString("title")) }
            },
            source = json.optString("source").ifEmpty { from },
        )
    }
}

/** The article for entry from the offline cache or the network; throws when there is none. */
internal suspend fun fetchLoadedArticle(context: Context, entry: Entry, portable: PortableOffline): LoadedArticle =
    withContext(Dispatchers.IO) {
        ReaderArticleContent.load(context, entry, portable, true) ?: throw IOException("Article ${entry.id} could not be loaded")
    }
