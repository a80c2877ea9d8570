package com.brabenor.reading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLDecoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Everything saved for offline reading, under filesDir/offline: articles/<locale>/<id>.json,
 * books/<bookId>/manifest.json with one <chapterId>.html per chapter, files/<hashed url> for an
 * entry's resources, and the portable packs (packs/, written by PortableOffline).
 */
class OfflineCache(application: Application) : AndroidViewModel(application) {
    private val root = File(application.filesDir, "offline")
    private val portable = PortableOffline(application)
    // Busy until the first scan, so an open downloaded book is not dropped before it is known.
    private val mutableState = MutableStateFlow(OfflineState(busy = true))
    val state: StateFlow<OfflineState> = mutableState.asStateFlow()
    private var bookJob: Job? = null

    init {
        viewModelScope.launch(Dispatchers.IO) {
            rescan()
            mutableState.update { it.copy(busy = false) }
            loadPortableBooks()
        }
    }

    /** The saved HTML of a downloaded book's chapter, or null. */
    suspend fun bookChapter(bookId: String, chapterId: String): String? = withContext(Dispatchers.IO) {
        File(root, "books/$bookId/$chapterId.html").takeIf { it.isFile }?.readText()
    }

    /** Throws FileNotFoundException when the chapter was not saved. */
    suspend fun readChapter(book: BookManifest, chapter: BookChapter): List<Block> =
        parseBookChapter(
            bookChapter(book.id, chapter.id) ?: throw FileNotFoundException("${book.id}/${chapter.id}"),
            book,
            chapter,
        )

    suspend fun storeArticle(article: LoadedArticle) {
        withContext(Dispatchers.IO) {
            atomicWrite(articleFile(getApplication<Application>().filesDir, article.id, article.locale), article.toJson().toString().toByteArray())
            rescan()
        }
    }

    /** Recounts the bytes used (packs included) and, when the server list is still empty, asks for it again. */
    fun refreshPackUsage() {
        viewModelScope.launch(Dispatchers.IO) {
            rescan()
            if (state.value.portableBooks.isEmpty()) loadPortableBooks()
        }
    }

    /**
     * Saves the book's manifest and each chapter's HTML. Only the id is known, so the locale is the
     * one the server's pack index lists for the book, else "zh" (the language BookPanelContent shows
     * when there is no pack). A call while a download runs, or is still stopping, cancels it.
     */
    fun downloadBook(bookId: String) {
        bookJob?.takeIf { !it.isCompleted }?.let {
            it.cancel()
            return
        }
        bookJob = viewModelScope.launch(Dispatchers.IO) {
            mutableState.update { it.copy(busy = true, resultId = "book:$bookId", progress = null, failedFiles = 0) }
            try {
                val locale = state.value.portableBooks.firstOrNull { it.id == "book-$bookId" }?.locale ?: "zh"
                val manifest = BookSource.manifest(bookId, locale, "") ?: throw IOException("No manifest for $bookId")
                val dir = File(root, "books/$bookId")
                val total = manifest.chapters.size
                var failed = 0
                manifest.chapters.forEachIndexed { index, chapter ->
                    ensureActive()
                    mutableState.update { it.copy(progress = index to total) }
                    try {
                        atomicWrite(File(dir, "${chapter.id}.html"), BookSource.get(sitePath(chapter.url)))
                    } catch (error: Exception) {
                        failed++
                    }
                }
                // A book with at least one saved chapter counts as downloaded; a missing chapter
                // then fails to read and the failure count offers the download again.
                if (failed < total) atomicWrite(File(dir, "manifest.json"), manifest.toJson().toString().toByteArray())
                mutableState.update { it.copy(progress = total to total, failedFiles = failed) }
            } catch (error: Exception) {
                if (error !is CancellationException) mutableState.update { it.copy(failedFiles = 1) }
            } finally {
                rescan()
                mutableState.update { it.copy(busy = false) }
            }
        }
    }

    /** Saves each resource not yet cached under files/, by a hashed name of its URL. */
    fun downloadEntry(entry: Entry, resources: List<OfflineResource>) {
        viewModelScope.launch(Dispatchers.IO) {
            mutableState.update { it.copy(busy = true, resultId = entry.id, progress = 0 to resources.size, failedFiles = 0) }
            var failed = 0
            resources.forEachIndexed { index, resource ->
                if (cachedFile(resource.url) == null) {
                    try {
                        atomicWrite(File(root, "files/${offlineFileName(resource.url)}"), BookSource.get(sitePath(resource.url)))
                    } catch (error: Exception) {
                        failed++
                    }
                }
                mutableState.update { it.copy(progress = index + 1 to resources.size) }
            }
            rescan()
            mutableState.update { it.copy(busy = false, failedFiles = failed) }
        }
    }

    fun cachedFile(url: String): File? = File(root, "files/${offlineFileName(url)}").takeIf { it.isFile }

    /** Deletes everything saved (packs included); the server's pack list stays. */
    fun clear() {
        val running = bookJob
        viewModelScope.launch(Dispatchers.IO) {
            running?.cancelAndJoin()
            root.deleteRecursively()
            mutableState.update { OfflineState(portableBooks = it.portableBooks) }
        }
    }

    private fun loadPortableBooks() {
        runCatching { portable.available() }.onSuccess { books -> mutableState.update { it.copy(portableBooks = books) } }
    }

    /** Rebuilds the downloaded books, the stored articles ("<locale>:<id>") and the bytes used from the files. */
    private fun rescan() {
        val books = File(root, "books").listFiles().orEmpty().mapNotNull { dir ->
            runCatching {
                dir.name to OfflineBook(
                    BookSource.parseManifest(JSONObject(File(dir, "manifest.json").readText())),
                    dir.walk().filter { it.isFile }.sumOf { it.length() },
                )
            }.getOrNull()
        }.toMap()
        val articles = File(root, "articles").listFiles().orEmpty().flatMap { dir ->
            dir.list().orEmpty().filter { it.endsWith(".json") }.map { "${dir.name}:${URLDecoder.decode(it.removeSuffix(".json"), "UTF-8")}" }
        }.toSet()
        val bytes = root.walk().filter { it.isFile }.sumOf { it.length() }
        mutableState.update { it.copy(books = books, articles = articles, bytes = bytes) }
    }
}

/** BookSource.get requests contentOrigin() + path, so an absolute URL on the site gives its path; any other throws. */
private fun sitePath(url: String): String =
    if (url.startsWith("/")) url else readerSiteUri(url)?.rawPath ?: throw IOException("Outside the site: $url")
