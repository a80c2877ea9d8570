package com.brabenor.reading

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.window.layout.FoldingFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

@Composable
fun ReadingApp(
    result: Result<Catalog>?,
    preferences: SharedPreferences,
    fold: FoldingFeature?,
    offlineCache: OfflineCache,
    session: ReadingSession,
    appUpdate: AndroidAppUpdate,
    analytics: ReaderAnalytics,
    context: Context,
    applyBars: (Boolean) -> Unit,
) {
    // 阅读器的语言、主题与缩放偏好保存在 SharedPreferences 中。
    val language = rememberSaveable { mutableStateOf(preferences.getString("language", null) ?: "zh") }
    val theme = rememberSaveable { mutableStateOf(preferences.getString("theme", "system") ?: "system") }
    val scale = rememberSaveable { mutableFloatStateOf(preferences.getFloat("scale", 1f)) }
    val tab = rememberSaveable { mutableStateOf(Destination.Discover) }
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val articleVisit = rememberSaveable { mutableIntStateOf(0) }
    val openBookId = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedChapter = rememberSaveable { mutableStateOf<String?>(null) }
    val section = rememberSaveable { mutableStateOf("all") }
    val panel = rememberSaveable { mutableStateOf<Panel?>(null) }
    val tabBarCollapsed = rememberSaveable { mutableStateOf(false) }
    val browserUrl = rememberSaveable { mutableStateOf<String?>(null) }
    val articleTrail = rememberSaveable { mutableStateOf(emptyList<String>()) }
    val query = rememberSaveable { mutableStateOf("") }
    val focusSearch = rememberSaveable { mutableStateOf(false) }
    // 收藏、历史与日期记录随目录结果重新读取。
    val savedIds = remember(result) { mutableStateOf(preferences.getStringSet("saved", emptySet())?.toSet() ?: emptySet()) }
    val recentIds = remember(result) {
        mutableStateOf(
            preferences.getString("history", "")
                .orEmpty()
                .split('\n')
                .filter(String::isNotEmpty),
        )
    }
    val savedDates = remember(result) {
        mutableStateOf(readRecordedDates(preferences, "savedDates.v1"))
    }
    val readDates = remember(result) {
        mutableStateOf(readRecordedDates(preferences, "readDates.v1"))
    }
    val refreshed = remember(result) { mutableStateOf<Catalog?>(null) }
    val offline = offlineCache.state.collectAsState()
    val bookLoading = remember { mutableStateOf(false) }
    val bookErrorId = remember { mutableStateOf<String?>(null) }
    val bookRequest = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // 启动时自动检查更新（非手动检查）。
    LaunchedEffect(appUpdate) { appUpdate.check(context, false) }

    val music = rememberReaderMusic()
    val hasMusic = music.tracks.isNotEmpty()
    // 音乐列表加载完成且为空时关闭音乐面板。
    LaunchedEffect(music.playlistLoaded, hasMusic, panel.value) {
        // The panel closes only after loading finishes, so an empty list still loading does not
        // close it.
        if (music.playlistLoaded && !hasMusic && panel.value == Panel.Music) panel.value = null
    }
    // 播放会话变化时重置音乐停靠栏的展开状态。
    val musicDockExpanded = remember(music.hasPlaybackSession) { mutableStateOf(false) }
    // This starts true only when system animations are enabled. Being saveable, its value survives
    // activity recreation.
    val opening = rememberSaveable { mutableStateOf(ValueAnimator.areAnimatorsEnabled()) }

    val portable = remember(context) { PortableOffline(context) }
    val portableRevision = remember { mutableIntStateOf(0) }
    val showDownloads = rememberSaveable { mutableStateOf(false) }
    val portableSelection = remember { mutableStateOf<Entry?>(null) }

    // 以下状态在切换语言时重置。
    val discovery = remember(language.value) { mutableStateOf<DiscoveryFeed?>(null) }
    // Keyed on language, like the states above and below it.
    val refreshRequest = remember(language.value) { mutableIntStateOf(0) }
    val refreshing = remember(language.value) { mutableStateOf(false) }
    val refreshFailed = remember(language.value) { mutableStateOf(false) }
    LaunchedEffect(result, language.value, refreshRequest.intValue) {
        // A catalog already refreshed takes priority over the startup result. With no result, or a
        // failed one, nothing is loaded and nothing is refreshed.
        val catalog = refreshed.value ?: result?.getOrNull() ?: return@LaunchedEffect
        val currentLanguage = language.value
        // refreshRequest is recreated at 0 for each language, so only a later bump counts as a
        // pull-to-refresh, never the first load in a language.
        val pullRequested = refreshRequest.intValue > 0
        // tab is read once here and is not an effect key, so switching tabs does not restart the
        // refresh.
        val discoveryVisible = tab.value == Destination.Discover
        refreshing.value = pullRequested
        refreshFailed.value = false
        try {
            // 首次加载时在 IO 线程读取发现页，然后刷新目录。
            if (discovery.value == null) {
                discovery.value = withContext(Dispatchers.IO) { loadDiscovery(context, currentLanguage) }
            }
            // coroutineScope returns only after every coroutine started inside it has finished, so
            // refreshing stays true until all refresh work ends.
            coroutineScope {
                refreshCatalog(
                    pull = pullRequested,
                    firstDiscovery = discoveryVisible,
                    fallback = catalog,
                    context = context,
                    language = currentLanguage,
                    refreshed = refreshed,
                    discovery = discovery,
                    refreshFailed = refreshFailed,
                )
            }
        } finally {
            // A finally block also runs on cancellation, and the effect is cancelled when result,
            // language or refreshRequest changes, so the refresh indicator cannot stay on.
            refreshing.value = false
        }
    }
    // 优先使用会话中已打开的书，否则回退到离线缓存中已下载的书。
    val sessionBook = session.activeBook?.takeIf { it.id == openBookId.value }
    // This is non-null only when the session has no matching book, so ReadingAppContent can tell a
    // downloaded fallback apart.
    val downloadedBook = offline.value.books[openBookId.value]?.manifest?.takeIf { sessionBook == null }
    val openBook = sessionBook ?: downloadedBook
    // 离线缓存空闲且找不到要打开的书时，清除打开的书。
    LaunchedEffect(openBookId.value, offline.value.busy, openBook) {
        // While the offline cache is busy the book may still appear, so the id is only cleared
        // once the cache is idle.
        if (!offline.value.busy && openBook == null) {
            openBookId.value = null
        }
    }

    val manualClear = rememberSaveable { mutableStateOf(false) }
    val dark = theme.value == "dark" || (theme.value == "system" && isSystemInDarkTheme())
    // SideEffect runs after every successful composition, so the bars follow theme and system
    // dark-mode changes.
    SideEffect { applyBars(dark) }

    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, typography = ReadingTypography) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            ReadingAppContent(
                result,
                session,
                openBook,
                analytics,
                savedIds,
                savedDates,
                preferences,
                selectedId,
                articleVisit,
                openBookId,
                articleTrail,
                recentIds,
                readDates,
                tab,
                panel,
                tabBarCollapsed,
                browserUrl,
                language,
                scope,
                portable,
                offlineCache,
                selectedChapter,
                showDownloads,
                offline,
                manualClear,
                dark,
                opening,
                appUpdate,
                refreshed,
                portableSelection,
                bookRequest,
                bookLoading,
                bookErrorId,
                musicDockExpanded,
                refreshing,
                refreshRequest,
                theme,
                scale,
                hasMusic,
                music,
                focusSearch,
                section,
                query,
                context,
                discovery,
                refreshFailed,
                downloadedBook,
                portableRevision,
                fold,
            )
        }
    }
}
