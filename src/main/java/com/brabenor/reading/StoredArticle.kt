package com.brabenor.reading

import android.content.Context
import java.io.File
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/** Where OfflineCache keeps an article: offline/articles/<locale>/<url-encoded id>.json. */
internal fun articleFile(filesDir: File, id: String, locale: String): File =
    File(filesDir, "offline/articles/$locale/${URLEncoder.encode(id, "UTF-8")}.json")

/** The article OfflineCache.storeArticle wrote, or null when there is none or it cannot be read. */
fun storedArticle(context: Context, id: String, locale: String): LoadedArticle? =
    articleFile(context.filesDir, id, locale).takeIf { it.isFile }?.let { file ->
        runCatching { ReaderArticleContent.parse(JSONObject(file.readText()), "") }.getOrNull()
    }

/** The server's article JSON, which ReaderArticleContent.parse reads back. */
internal fun LoadedArticle.toJson(): JSONObject =
    JSONObject().put("id", id).put("locale", locale).put("version", version).put("originalUrl", originalUrl).put("source", source)
        .put(
            "blocks",
            JSONArray(
                blocks.map {
                    JSONObject().put("type", it.type).put("text", it.text).put("url", it.url).put("description", it.description)
                        .put("originalUrl", it.originalUrl).put("caption", it.figure?.let { figure -> figure.caption.orEmpty() }).put("id", it.id)
                },
            ),
        )
        .put("attachments", JSONArray(attachments.map { JSONObject().put("url", it.url).put("title", it.title) }))
