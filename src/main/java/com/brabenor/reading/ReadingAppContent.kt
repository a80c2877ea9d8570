package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.window.layout.FoldingFeature
import kotlinx.coroutines.CoroutineScope

/**
 * Everything between ReadingApp and the shell: the lists and callbacks the screens take, the
 * analytics route, the reader slot, the dialogs and the overlays. A catalog already refreshed
 * takes priority over the startup result.
 */
@Composable
internal fun ReadingAppContent(
    result: Result<Catalog>?,
    session: ReadingSession,
    openBook: BookManifest?,
    analytics: ReaderAnalytics,
    savedIds: MutableState<Set<String>>,
    savedDates: MutableState<Map<String, Long>>,
    preferences: SharedPreferences,
    selectedId: MutableState<String?>,
    articleVisit: MutableIntState,
    openBookId: MutableState<String?>,
    articleTrail: MutableState<List<String>>,
    recentIds: MutableState<List<String>>,
    readDates: MutableState<Map<String, Long>>,
    tab: MutableState<Destination>,
    panel: MutableState<Panel?>,
    tabBarCollapsed: MutableState<Boolean>,
    browserUrl: MutableState<String?>,
    language: MutableState<String>,
    scope: CoroutineScope,
    portable: PortableOffline,
    offlineCache: OfflineCache,
    selectedChapter: MutableState<String?>,
    showDownloads: MutableState<Boolean>,
    offline: State<OfflineState>,
    manualClear: MutableState<Boolean>,
    dark: Boolean,
    opening: MutableState<Boolean>,
    appUpdate: AndroidAppUpdate,
    refreshed: MutableState<Catalog?>,
    portableSelection: MutableState<Entry?>,
    bookRequest: MutableIntState,
    bookLoading: MutableState<Boolean>,
    bookErrorId: MutableState<String?>,
    musicDockExpanded: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    refreshRequest: MutableIntState,
    theme: MutableState<String>,
    scale: MutableFloatState,
    hasMusic: Boolean,
    music: ReaderMusic,
    focusSearch: MutableState<Boolean>,
    section: MutableState<String>,
    query: MutableState<String>,
    context: Context,
    discovery: MutableState<DiscoveryFeed?>,
    refreshFailed: MutableState<Boolean>,
    downloadedBook: BookManifest?,
    portableRevision: MutableIntState,
    fold: FoldingFeature?,
) {
    val catalog = refreshed.value ?: result?.getOrNull()
    if (catalog == null) {
        // No result yet: loading. A failed result: the catalog error, which has no retry.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (result == null) {
                CircularProgressIndicator()
            } else {
                Text(UiText.CATALOG_ERROR.inLanguage(language.value), Modifier.safeDrawingPadding().padding(24.dp))
            }
            if (opening.value) ReaderOpening(opening)
        }
        return
    }
    val catalogEntries = remember(catalog, language.value) { catalog.entriesFor(language.value) }
    // Explore and Discover take the same list.
    val entries = catalogEntries
    // Stored ids are resolved in the current language first, then in any language; idFor maps
    // legacy ids.
    val byId = remember(catalog, catalogEntries) { (catalog.entries + catalogEntries).associateBy(Entry::id) }
    fun entryFor(id: String) = byId[id] ?: byId[catalog.idFor(id)]
    val recentEntries = remember(byId, recentIds.value) { recentIds.value.mapNotNull(::entryFor).distinct() }
    val bookmarks = remember(byId, savedIds.value) {
        savedIds.value.mapNotNull(::entryFor).distinct().sortedWith(ThenByTitle(DateDescendingComparator()))
    }
    // Not remembered: positions are saved while reading, so this is checked on each composition.
    val resumeEntry = recentEntries.firstOrNull(ReadingPositionFilter(preferences))
    val selected = selectedId.value?.let(::entryFor)
    val readerChromeHidden = rememberSaveable { mutableStateOf(false) }
    val pauseMusic = remember(music) { ReaderMusicPause(music) }

    // Opening an entry closes any open book and records it first in the history.
    val select: (Entry) -> Unit = { entry ->
        selectedId.value = entry.id
        openBookId.value = null
        articleTrail.value = articleTrail.value - entry.id + entry.id
        articleVisit.intValue++
        recentIds.value = listOf(entry.id) + (recentIds.value - entry.id)
        readDates.value = readDates.value + (entry.id to System.currentTimeMillis())
        preferences.edit()
            .putString("history", recentIds.value.joinToString("\n"))
            .putRecordedDates("readDates.v1", readDates.value)
            .apply()
    }
    val resume = select
    val toggleSaved: (Entry) -> Unit = { entry ->
        val adding = entry.id !in savedIds.value
        savedIds.value = if (adding) savedIds.value + entry.id else savedIds.value - entry.id
        savedDates.value = if (adding) savedDates.value + (entry.id to System.currentTimeMillis()) else savedDates.value - entry.id
        preferences.edit()
            .putStringSet("saved", savedIds.value)
            .putRecordedDates("savedDates.v1", savedDates.value)
            .apply()
    }
    // A link to another catalog entry opens it in the reader; any other link, and the open entry's
    // own (the reader menu's Open in browser), opens the in-app browser, which stops the music.
    val openLink: (String) -> Unit = { url ->
        val entry = (Catalog.contentId(url)?.let(::entryFor) ?: catalogEntries.firstOrNull { it.url == url })
            ?.takeIf { it.id != selectedId.value }
        if (entry != null) {
            select(entry)
        } else {
            pauseMusic()
            browserUrl.value = url
        }
    }
    val openDirectoryLink = openLink
    val chooseTab: (Destination) -> Unit = {
        tab.value = it
        panel.value = null
        tabBarCollapsed.value = false
    }
    // Back along the trail of articles followed by link; the reader closes when none is left.
    val closeArticle = {
        articleTrail.value = articleTrail.value.dropLast(1)
        selectedId.value = articleTrail.value.lastOrNull()
    }

    // The route of what fills the screen: overlays first, then the reader (which the Music panel
    // replaces), then the panel or tab.
    val readerVisible = panel.value != Panel.Music
    val screen = when {
        browserUrl.value != null -> "in_app_browser"
        showDownloads.value -> "offline_downloads"
        readerVisible && openBook != null -> "book_chapter"
        readerVisible && selected != null -> "article"
        else -> (panel.value?.name ?: tab.value.name).lowercase()
    }
    val screenKey = when (screen) {
        "book_chapter" -> "${openBook?.id}:${selectedChapter.value}"
        "article" -> selected?.id.orEmpty()
        else -> ""
    }
    LaunchedEffect(screen, screenKey) { reportScreenVisible(screen, analytics, screenKey) }
    LaunchedEffect(selected) { selected?.let { openEntry(session, it) } }
    // A bump from the article's "read the book" request opens the selected entry's book; 0 is
    // the starting value and requests nothing.
    LaunchedEffect(bookRequest.intValue) {
        if (bookRequest.intValue > 0) {
            selected?.let {
                startBook(
                    scope, bookRequest, language, bookLoading, bookErrorId, offlineCache, preferences, session,
                    portable, selectedId, selectedChapter, openBookId, it,
                )
            }
        }
    }

    val screenState = rememberSaveableStateHolder()
    LaunchedEffect(panel.value) { removeAboutState(screenState, panel) }
    val destination = DestinationContent(
        screenState, panel, tab, tabBarCollapsed, musicDockExpanded, refreshing, refreshRequest, analytics, catalog,
        language, selectedId, articleTrail, preferences, theme, scale, recentEntries, portable, resume, recentIds,
        readDates, toggleSaved, bookmarks, select, openDirectoryLink, hasMusic, music, openLink, catalogEntries,
        entries, dark, resumeEntry, chooseTab, focusSearch, section, openBookId, session, query, showDownloads,
        manualClear, offline, appUpdate, context, savedIds, savedDates, discovery, refreshFailed,
    )
    val readerContent: @Composable (Modifier) -> Unit = { modifier ->
        ReadingContent(
            openBook, downloadedBook, offlineCache, portable, preferences, openBookId, selectedChapter, scale,
            readerChromeHidden, selected, context, screen, analytics, articleVisit, toggleSaved, closeArticle, offline,
            language, portableRevision, savedIds, scope, selectedId, session, bookLoading, bookRequest, bookErrorId,
            modifier = modifier,
        )
    }
    val latestReader = rememberUpdatedState<@Composable (Modifier) -> Unit>(readerContent)
    // Movable, so the reader keeps its state when the shell draws it elsewhere (hiding the chrome
    // moves it out of the single pane).
    val reader = remember(latestReader) { LatestReaderSlot(latestReader).let { slot -> movableContentOf<Modifier> { slot(it) } } }

    // Back closes what is on top: downloads, the browser, the Music panel or a panel over no open
    // content, the book, the article, and last any other panel.
    BackHandler(showDownloads.value || browserUrl.value != null || panel.value != null || openBook != null || selected != null) {
        when {
            showDownloads.value -> showDownloads.value = false
            browserUrl.value != null -> browserUrl.value = null
            panel.value == Panel.Music || (openBook == null && selected == null) -> panel.value = null
            openBook != null -> openBookId.value = null
            selected != null -> closeArticle()
            else -> panel.value = null
        }
    }
    CompositionLocalProvider(LocalUriHandler provides remember(openLink) { LinkHandler(openLink) }) {
        Box(Modifier.fillMaxSize()) {
            ReadingAppShell(
                hasMusic, music, openBook, selected, fold, chooseTab, { m, b -> destination(m, b) }, { m -> reader(m) }, panel, tabBarCollapsed,
                browserUrl, showDownloads, musicDockExpanded, language, tab, readerChromeHidden,
            )()
            if (showDownloads.value) {
                OfflineDownloadsScreen(
                    portable, offlineCache, offline, portableRevision, language.value,
                    onClose = { showDownloads.value = false },
                    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).safeDrawingPadding(),
                )
            }
            appUpdate.notice?.let { notice ->
                AppUpdateDialog(
                    language.value,
                    notice,
                    onLater = remember(appUpdate) { DismissAppUpdate(appUpdate) },
                    onDownload = {
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(androidDownloadPage(language.value))))
                        } catch (_: ActivityNotFoundException) {
                            // With no browser the dialog still closes.
                        }
                        appUpdate.dismiss()
                    },
                )
            }
            // Settings only raise manualClear; the cache is cleared here after confirmation.
            if (manualClear.value) {
                val lang = language.value
                AlertDialog(
                    onDismissRequest = { manualClear.value = false },
                    confirmButton = {
                        TextButton(onClick = {
                            offlineCache.clear()
                            manualClear.value = false
                        }) {
                            Text(localized(lang, "清除", "Clear", "削除", "삭제", "ล้าง", "Xóa", "Hapus"))
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { manualClear.value = false }) { Text(UiText.MIGRATION_CANCEL.inLanguage(lang)) }
                    },
                    title = {
                        Text(
                            localized(
                                lang,
                                "清除离线内容？",
                                "Clear offline content?",
                                "オフラインデータを削除しますか？",
                                "오프라인 콘텐츠를 삭제할까요?",
                                "ล้างเนื้อหาออฟไลน์หรือไม่",
                                "Xóa nội dung ngoại tuyến?",
                                "Hapus konten luring?",
                            ),
                        )
                    },
                )
            }
            if (opening.value) ReaderOpening(opening)
        }
    }
}
