/*
 * Chooses what the reading pane shows: a book chapter when a book is open, a placeholder when
 * nothing is selected, and otherwise the selected article. Both readers load their blocks
 * asynchronously through produceState. They wrap non-empty blocks in a ReaderLayout and restore
 * the scroll position from SharedPreferences under per-item keys. Text scale, the chosen chapter
 * and chrome visibility are MutableState values passed in by the caller and written back from the
 * reader callbacks; scale and chapter are also saved to preferences. findBookPack finds an
 * article's installed book pack by trying its locales in order.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun ReadingContent(
    openBook: BookManifest?,
    downloadedBook: BookManifest?,
    offlineCache: OfflineCache,
    portableOffline: PortableOffline,
    prefs: SharedPreferences,
    openBookId: MutableState<String?>,
    selectedBookChapter: MutableState<String?>,
    scale: MutableFloatState,
    readerChromeHidden: MutableState<Boolean>,
    selected: Entry?,
    context: Context,
    screen: String,
    analytics: ReaderAnalytics,
    articleVisit: MutableIntState,
    toggleSaved: (Entry) -> Unit,
    closeArticle: () -> Unit,
    offlineState: State<OfflineState>,
    language: MutableState<String>,
    portableRevision: MutableIntState,
    savedIds: MutableState<Set<String>>,
    scope: CoroutineScope,
    selectedId: MutableState<String?>,
    session: ReadingSession,
    bookLoading: MutableState<Boolean>,
    bookRequest: MutableIntState,
    bookError: MutableState<String?>,
    modifier: Modifier,
) {
    if (openBook != null) {
        // Keying on the book id drops all remembered state (labels, retry counter, list state)
        // when a different book opens.
        key(openBook.id) {
            val chapterLabels = remember(openBook) {
                openBook.chapters.map { BookChapterLabel(it.id, it.title) }
            }
            // A stored chapter id that matches no chapter gives -1, which is clamped to 0; for
            // example, a null selection opens chapters[0].
            val chapterIndex = openBook.chapters.indexOfFirst { it.id == selectedBookChapter.value }
                .coerceAtLeast(0)
            val chapter = openBook.chapters[chapterIndex]
            val bookPositionKey = "book-position:${openBook.id}:${chapter.id}"
            val bookOnlinePositionKey = "book-online-position:${openBook.locale}:${openBook.id}:${chapter.id}"
            // Downloaded books restore from the key without a locale and online reading from the
            // locale-qualified key, so the two sources keep separate positions for the same
            // chapter.
            val bookPositionRestoreKey = if (downloadedBook != null) bookPositionKey else bookOnlinePositionKey
            // Chinese books also look up the position saved under the other source's key.
            val bookOtherSourcePositionKey = if (openBook.locale == "zh") {
                if (downloadedBook != null) bookOnlinePositionKey else bookPositionKey
            } else {
                null
            }
            // The retry counter is recreated for each chapter, so switching chapters starts again
            // from 0; incrementing it restarts the producer below.
            val bookRetry = remember(chapter.id) { mutableIntStateOf(0) }
            // key(openBook, chapter) gives each chapter a fresh producer whose value starts at
            // null, so the previous chapter's blocks are not shown while the new one loads; the
            // producer also reloads when downloadedBook changes.
            val chapterResult = key(openBook, chapter) {
                produceState<Result<List<Block>>?>(
                    null,
                    downloadedBook,
                    bookRetry.intValue,
                ) {
                    produceChapter(downloadedBook, offlineCache, openBook, chapter, portableOffline)
                }
            }
            // Null both while loading and when the result is a failure; chapterResult, which still
            // holds the failure, is passed on as well.
            val blocks = chapterResult.value?.getOrNull()
            val bookLayout = remember(blocks) {
                // An empty chapter gets no layout, which falls back to a plain list state below.
                blocks?.takeIf { it.isNotEmpty() }?.let(::ReaderLayout)
            }
            val bookListState = if (bookLayout == null) {
                rememberLazyListState()
            } else {
                // The key forces a new position state whenever the restore key or the layout
                // revision changes, instead of reusing one built for other content.
                key(bookPositionRestoreKey, bookLayout.revision) {
                    rememberReadingPosition(prefs, bookPositionRestoreKey, bookOtherSourcePositionKey, bookLayout)
                }
            }
            // The chapter choice is saved under book-chapter:<bookId>, the key the article branch
            // reads as the manual panel's initial chapter; scale is saved under scale, which both
            // readers share.
            BookChapterReaderContent(
                bookTitle = openBook.title,
                version = openBook.version,
                chapters = chapterLabels,
                selectedIndex = chapterIndex,
                language = language.value,
                onBack = { openBookId.value = null },
                onSelectChapter = { index ->
                    selectedBookChapter.value = openBook.chapters[index].id
                    prefs.edit().putString("book-chapter:${openBook.id}", selectedBookChapter.value).apply()
                },
                listState = bookListState,
                chapterUrl = chapter.url,
                readingLocale = chapter.readingLocale,
                textScale = scale.floatValue,
                onTextScaleChange = { value ->
                    scale.floatValue = value
                    prefs.edit().putFloat("scale", value).apply()
                },
                chromeHidden = readerChromeHidden.value,
                onChromeChange = { value -> readerChromeHidden.value = value },
                modifier = modifier,
            ) {
                // ReadingBodyContent returns a composable that takes the reader's content
                // parameter, and it is invoked here with it.
                ReadingBodyContent(blocks, chapter, bookListState, chapterResult, bookRetry, language, scale, portableOffline, openBook, offlineCache, portableRevision, offlineState, downloadedBook)(it)
            }
        }
    } else if (selected == null) {
        ReaderPlaceholder(language.value, modifier)
    } else {
        // Keyed on locale and id, so every remembered value below belongs to one article in one
        // language.
        key(selected.locale, selected.id) {
            val positionKey = articlePositionKey(selected)
            val articleLegacyPositionKey = "position:${selected.locale}:${selected.id}"
            // A non-null bookId marks the entry as a book: no article is fetched, no visit is
            // counted, and the manual panel replaces the related section.
            val bookId = offlineBookId(selected)
            // Reruns when either locale, the portable revision or the list of portable books
            // changes, so a newly installed pack is picked up.
            val portableBook by produceState<InstalledPack?>(
                null,
                bookId,
                selected.locale,
                selected.readingLocale,
                portableRevision.intValue,
                offlineState.value.portableBooks,
            ) {
                value = findBookPack(bookId, selected, portableOffline)
            }
            val bookManifest = remember(portableBook) {
                // A pack whose manifest fails to read yields null rather than throwing during
                // composition.
                runCatching { portableBook?.book() }.getOrNull()
            }
            var articleRetry by remember { mutableIntStateOf(0) }
            // For plain articles the fetch runs on the IO dispatcher, and any thrown error becomes
            // null, the same value as still loading; incrementing articleRetry restarts it.
            val loadedArticle by produceState<LoadedArticle?>(
                null,
                selected,
                portableRevision.intValue,
                articleRetry,
            ) {
                value = if (bookId != null) {
                    null
                } else {
                    withContext(Dispatchers.IO) {
                        runCatching { fetchLoadedArticle(context, selected, portableOffline) }.getOrNull()
                    }
                }
            }
            // Each new non-null loaded article is written into the offline cache.
            LaunchedEffect(loadedArticle) {
                loadedArticle?.let { offlineCache.storeArticle(it) }
            }
            // Covers both a pending fetch and a failed one, since both leave loadedArticle null;
            // originalError below uses the same test.
            val loading = bookId == null && loadedArticle == null
            // Book entries never load an article, so they show selected.blocks directly.
            val displayedBlocks = when {
                loading -> emptyList()
                else -> loadedArticle?.blocks ?: selected.blocks
            }
            val shouldCountVisit = screen == "article" && bookId == null && displayedBlocks.isNotEmpty()
            // Restarts when the visit counter, article, eligibility or analytics switch changes,
            // and records only when the article screen shows a non-book article with content.
            LaunchedEffect(articleVisit.intValue, selected.id, shouldCountVisit, analytics.enabled) {
                if (!shouldCountVisit || !analytics.enabled) {
                    return@LaunchedEffect
                }
                recordArticleVisit(true, analytics, selected, articleVisit)
            }
            // Loaded values override the entry's own; without a loaded article the original
            // version, URL and attachments stay.
            val displayEntry = selected.copy(
                blocks = displayedBlocks,
                version = loadedArticle?.version ?: selected.version,
                originalUrl = loadedArticle?.originalUrl ?: selected.originalUrl,
                attachments = loadedArticle?.attachments ?: selected.attachments,
            )
            val articleLayout = remember(displayedBlocks) {
                displayedBlocks.takeIf { it.isNotEmpty() }?.let(::ReaderLayout)
            }
            // If there is content, the position is restored using the legacy key and the entry's
            // own blocks as extra inputs. A book entry without content still gets a position state
            // under positionKey. Otherwise a plain list state is used, and nothing is restored.
            val articleListState = if (articleLayout != null) {
                key(articleLayout.revision) {
                    rememberReadingPosition(prefs, positionKey, articleLegacyPositionKey, articleLayout, selected.blocks)
                }
            } else if (bookId != null) {
                rememberReadingPosition(prefs, positionKey)
            } else {
                rememberLazyListState()
            }
            val offlineResources = remember(displayEntry) { displayEntry.offlineResources() }
            ArticleReader(
                entry = displayEntry,
                saved = savedIds.value.contains(selected.id),
                onSave = { toggleSaved(selected) },
                onClose = closeArticle,
                modifier = modifier,
                language = language.value,
                scale = scale.floatValue,
                updateScale = { value ->
                    scale.floatValue = value
                    prefs.edit().putFloat("scale", value).apply()
                },
                listState = articleListState,
                chromeHidden = readerChromeHidden.value,
                updateChrome = { value -> readerChromeHidden.value = value },
                topContent = {
                    ArticleOfflineButtons(portableOffline, selected, offlineCache, portableRevision, language, offlineState)
                },
                manualContent = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Only book entries show the manual panel.
                        bookId?.let { id ->
                            BookManualPanel(
                                targetId = id,
                                currentTargetId = selected.id,
                                language = language,
                                portable = portableOffline,
                                cache = offlineCache,
                                book = bookManifest,
                                offlineState = offlineState,
                                initialChapterId = prefs.getString("book-chapter:$id", null),
                                scope = scope,
                                onTargetPressed = { selectedId.value = selected.id },
                                onChapterSelected = { book, chapterId ->
                                    prefs.edit().putString("book-chapter:${book.id}", chapterId).apply()
                                    val openId = if (book.id.startsWith("cache:")) selected.id else book.id
                                    val serverPack = offlineState.value.portableBooks.any { it.id == "book-$openId" }
                                    selectedBookChapter.value = chapterId
                                    openBookId.value = openId.takeIf {
                                        // Inside this panel bookId is non-null, so a book opens
                                        // only when a server pack named book-<openId> exists and
                                        // openId differs from the current article; for example, a
                                        // cache:x book maps openId to selected.id and so sets
                                        // openBookId to null.
                                        bookId == null || serverPack && it != selected.id
                                    }
                                },
                                selected = selected, preferences = prefs, session = session, selectedId = selectedId,
                                selectedChapter = selectedBookChapter, openBookId = openBookId, bookLoading = bookLoading,
                                bookRequest = bookRequest, bookError = bookError,
                            )
                        }
                        // Related content and the retry action exist only for non-book articles.
                        if (bookId == null) ArticleRelatedSection(
                            selected = selected,
                            session = session,
                            language = language.value,
                            portable = portableOffline,
                            cache = offlineCache,
                            offlineState = offlineState,
                            book = bookManifest,
                            resources = offlineResources,
                            originalError = loadedArticle == null,
                            bookLoading = bookLoading.value,
                            onBookRequested = { bookRequest.intValue++ },
                            bookError = bookError,
                        )
                    }
                },
                footer = { OfflineCacheSummary(offlineCache, offlineState, language) },
                loading = loading,
                retry = if (bookId == null) ({ articleRetry++ }) else null,
                open = { url -> openCachedReaderResource(context, url, offlineCache, offlineState.value, language.value) },
                imageContent = remember { CachedAttachmentContent(offlineCache, offlineState, language) }.let { { block -> it(block) } },
                attachmentContent = remember(portableBook) {
                    // Attachments get the portable source only when a book pack was found;
                    // remember keyed on portableBook rebuilds this when the pack changes, and the
                    // outer let wraps the remembered object in a plain lambda.
                    ReadingAttachment(portableOffline.takeIf { portableBook != null }, selected, offlineCache, portableRevision, language, offlineState)
                }.let { { block -> it(block) } },
            )
        }
    }
}

/**
 * Tries the entry's locale, then its reading locale (skipped when the two are equal), and returns
 * the first installed pack named book-<bookId>; returns null when bookId is null or neither locale
 * has such a pack.
 */
internal fun findBookPack(bookId: String?, entry: Entry, portable: PortableOffline): InstalledPack? {
    if (bookId != null) {
        for (locale in listOf(entry.locale, entry.readingLocale).distinct()) {
            val pack = portable.pack("book-$bookId", locale)
            if (pack != null) {
                return pack
            }
        }
    }
    return null
}
