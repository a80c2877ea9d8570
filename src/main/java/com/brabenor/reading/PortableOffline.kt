package com.brabenor.reading

import android.content.Context
import android.util.AtomicFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

private const val origin = "https://books.example"

private const val maxPack = 32 * 1024 * 1024

/**
 * Lowercase alphanumeric runs joined by single hyphens; no leading, trailing or doubled hyphen.
 */
private val slug = Regex("[a-z0-9]+(?:-[a-z0-9]+)*")

private val sha = Regex("[0-9a-f]{64}")

private fun digest(data: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

private fun JSONArray.rows(): List<JSONObject> =
    List(length()) { getJSONObject(it) }

fun atomicWrite(target: File, data: ByteArray) {
    target.parentFile?.mkdirs()
    val file = AtomicFile(target)
    val stream = file.startWrite()
    try {
        stream.write(data)
        file.finishWrite(stream)
    } catch (error: Exception) {
        // Discards the partial write, so an existing target file stays unchanged.
        file.failWrite(stream)
        throw error
    }
}

private fun JSONArray?.orEmpty(): JSONArray = this ?: JSONArray()

/**
 * Book packs from the pack server, kept under filesDir/offline/packs/<locale>/<id>.json. A pack is
 * one JSON file: {"id":"book-<bookId>","locale","book":{manifest},"chapters":{"<chapterId>":[block, ...]}}.
 * The index at /api/packs/index.json lists {"packs":[{"id","locale","title","bytes","sha256","file"}]}
 * and each file is served at /api/packs/<file>.
 */
class PortableOffline(context: Context) {
    private val root = File(context.filesDir, "offline/packs")

    /** Only checks that the file exists; the pack reads it when first asked. */
    fun pack(id: String, locale: String): InstalledPack? =
        File(root, "$locale/$id.json").takeIf { it.isFile }?.let(::InstalledPack)

    fun chapter(book: BookManifest, chapter: BookChapter): List<Block>? =
        pack("book-${book.id}", book.locale)?.chapter(chapter.id)?.let(::parseMixedBlocks)

    /** Throws IllegalStateException when the pack is not listed, too large, or its size or digest differs. */
    fun install(book: PortableBook) {
        val file = index().firstOrNull { it.first.id == book.id && it.first.locale == book.locale }?.second
            ?: error("Pack not listed")
        check(book.bytes <= maxPack) { "Pack too large" }
        val data = fetch("/api/packs/$file")
        check(data.size.toLong() == book.bytes) { "Pack size mismatch" }
        check(digest(data) == book.sha256) { "Pack digest mismatch" }
        atomicWrite(File(root, "${book.locale}/${book.id}.json"), data)
    }

    /** Removes the pack in every locale. */
    fun remove(id: String) {
        packFiles().filter { it.nameWithoutExtension == id }.forEach(File::delete)
    }

    fun available(): List<PortableBook> = index().map { it.first }

    fun installedIds(): Set<String> = packFiles().mapTo(mutableSetOf()) { it.nameWithoutExtension }

    private fun packFiles(): List<File> =
        root.listFiles().orEmpty().flatMap { it.listFiles { file -> file.extension == "json" }.orEmpty().asList() }

    /** Rows with a "book-<slug>" id, a slug locale and a SHA-256 digest, each with its file name. */
    private fun index(): List<Pair<PortableBook, String>> =
        JSONObject(fetch("/api/packs/index.json").decodeToString()).optJSONArray("packs").orEmpty().rows()
            .map { PortableBook(it.getString("id"), it.getString("locale"), it.optString("title"), it.getLong("bytes"), it.getString("sha256")) to it.getString("file") }
            .filter { (book) -> book.id.startsWith("book-") && slug.matches(book.id) && slug.matches(book.locale) && sha.matches(book.sha256) }

    private fun fetch(path: String): ByteArray {
        val connection = URL(contentOrigin(origin) + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.use { input ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                var count = input.read(buffer)
                while (count >= 0) {
                    out.write(buffer, 0, count)
                    check(out.size() <= maxPack) { "Pack too large" }
                    count = input.read(buffer)
                }
                out.toByteArray()
            }
        } finally {
            connection.disconnect()
        }
    }
}

/** An installed pack file; it is parsed on first use. */
class InstalledPack internal constructor(private val file: File) {
    val bytes: Long? = file.length()

    private val json by lazy { JSONObject(file.readText()) }

    fun book(): BookManifest? = json.optJSONObject("book")?.let(BookSource::parseManifest)

    internal fun chapter(id: String): JSONArray? = json.optJSONObject("chapters")?.optJSONArray(id)
}

/** The manifest JSON that BookSource.parseManifest reads back. */
internal fun BookManifest.toJson(): JSONObject =
    JSONObject().put("id", id).put("title", title).put("version", version).put("locale", locale).put(
        "chapters",
        JSONArray(chapters.map { JSONObject().put("id", it.id).put("title", it.title).put("url", it.url).put("readingLocale", it.readingLocale) }),
    ).put("attachments", JSONArray(attachments.map { JSONObject().put("type", it.type).put("text", it.text).put("url", it.url) }))

/** The name a cached file is stored under: the SHA-256 of its URL, keeping a short extension. */
internal fun offlineFileName(url: String): String =
    digest(url.toByteArray()) +
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").takeIf { it.length in 1..5 }?.let { ".$it" }.orEmpty()
