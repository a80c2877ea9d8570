/*
 * Starts the reading app and holds its shared Compose building blocks. MainActivity turns the
 * window's folding feature and an asynchronously loaded catalog into Compose state. It passes
 * them, along with four activity-scoped view models and the "reading" SharedPreferences, to
 * ReadingApp. ReadingApp owns the screen-level state, re-runs the catalog and discovery refresh
 * when the catalog result, language or pull counter changes, picks the light or dark scheme and
 * hands everything to ReadingAppContent. AdaptiveShell places the destination, reader, navigation
 * and audio dock using the fold's window bounds and the available width, while
 * rememberReadingPosition persists a list's scroll position under per-key preference entries.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * viewModels() creates each view model lazily on first access and keeps it across
     * configuration changes, so after a rotation the recreated composition receives the same
     * instances.
     */
    private val offlineCache: OfflineCache by viewModels()
    private val session: ReadingSession by viewModels()
    private val appUpdate: AndroidAppUpdate by viewModels()
    private val analytics: ReaderAnalytics by viewModels()

    /**
     * enableEdgeToEdge lets content draw behind the system bars; AdaptiveShell compensates with
     * safeDrawingPadding and imePadding, so removing either side alone would misplace the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 必须在 super.onCreate 之前安装：它接管启动时的窗口背景。
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Language, theme, scale, saved ids, history, recorded dates and reading positions are all
        // read from and written to this one private preferences file.
        val prefs = getSharedPreferences("reading", Context.MODE_PRIVATE)
        // A cold flow of window layout changes; it is only collected inside produceState below, so
        // collection stops when the composition leaves.
        val foldFlow = WindowInfoTracker.getOrCreate(this).windowLayoutInfo(this)

        setContent {
            // Only the first folding feature is kept; a layout with none yields null, and
            // AdaptiveShell then lays out as for an ordinary window.
            val fold by produceState<FoldingFeature?>(initialValue = null, foldFlow) {
                foldFlow.collect { info ->
                    value = info.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
                }
            }
            // Stays null while loading, then holds loadCatalog's Result, success or failure; with
            // no keys, produceState runs this load once for the composition's lifetime.
            val loaded by produceState<Result<Catalog>?>(initialValue = null) {
                value = loadCatalog(this@MainActivity, prefs)
            }

            ProvideReaderAppearance(prefs) {
                // 深色时状态栏与导航栏使用浅色图标
                val applyBarAppearance = remember(this) {
                    { isDark: Boolean ->
                        val controller = WindowCompat.getInsetsController(window, window.decorView)
                        // Both flags are set on every call so status and navigation bars always
                        // match; ReadingApp invokes this from a SideEffect after each committed
                        // composition.
                        controller.isAppearanceLightStatusBars = !isDark
                        controller.isAppearanceLightNavigationBars = !isDark
                    }
                }
                // The activity itself is passed as the Context, and ReadingApp remembers its
                // PortableOffline instance against it.
                ReadingApp(
                    result = loaded,
                    preferences = prefs,
                    fold = fold,
                    offlineCache = offlineCache,
                    session = session,
                    appUpdate = appUpdate,
                    analytics = analytics,
                    context = this@MainActivity,
                    applyBars = applyBarAppearance,
                )
            }
        }
    }
}

/**
 * Chosen by ReadingApp whenever the resolved dark flag is false; colour roles not listed keep
 * lightColorScheme's default values.
 */
internal val LightColors = lightColorScheme(
    primary = Color(0xFF111111),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F3FE),
    onPrimaryContainer = Color(0xFF172331),
    secondaryContainer = Color(0xFFF0F0F1),
    onSecondaryContainer = Color(0xFF222222),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF0D0D0D),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF0D0D0D),
    surfaceVariant = Color(0xFFF6F6F7),
    onSurfaceVariant = Color(0xFF65656A),
    outline = Color(0xFF737378),
    outlineVariant = Color(0xFFE3E3E5),
    surfaceContainer = Color(0xFFF3F3F4),
    surfaceContainerHigh = Color(0xFFE9E9EA)
)

/**
 * Chosen by ReadingApp when the theme preference is "dark", or "system" while the system is in
 * dark mode; unlisted roles keep darkColorScheme's defaults.
 */
internal val DarkColors = darkColorScheme(
    primary = Color(0xFFF5F5F5),
    onPrimary = Color(0xFF18191A),
    primaryContainer = Color(0xFF263748),
    onPrimaryContainer = Color(0xFFE3EDFC),
    secondaryContainer = Color(0xFF2E2F32),
    onSecondaryContainer = Color(0xFFF5F5F5),
    background = Color(0xFF1F2022),
    onBackground = Color(0xFFF5F5F5),
    surface = Color(0xFF1F2022),
    onSurface = Color(0xFFF5F5F5),
    surfaceVariant = Color(0xFF313334),
    onSurfaceVariant = Color(0xFFB6B7BA),
    outline = Color(0xFFA1A2A6),
    outlineVariant = Color(0xFF414145),
    surfaceContainer = Color(0xFF2E2F32),
    surfaceContainerHigh = Color(0xFF37383B)
)

/**
 * Only these five text styles are customized; every other Typography slot keeps its Material 3
 * default because those constructor parameters are left at their defaults.
 */
internal val ReadingTypography = Typography(
    headlineMedium = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 29.sp,
        lineHeight = 38.sp
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 22.sp,
        lineHeight = 30.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 17.sp,
        lineHeight = 28.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.5.sp
    )
)

/**
 * Any reader not under a provider gets 0.dp, so no space is reserved for the dock.
 */
val LocalMusicDockInset: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 0.dp }

/**
 * Restores a LazyListState from entries named "<key>:index", "<key>:offset" and five string
 * entries, then keeps them current while the list scrolls and when the effect is disposed. The
 * stored values are read once per key and expectedLayout pair; a change to legacyKey or blocks
 * alone does not cause a re-read.
 */
@Composable
internal fun rememberReadingPosition(
    preferences: SharedPreferences,
    key: String,
    legacyKey: String? = null,
    expectedLayout: ReaderLayout? = null,
    blocks: List<Block> = emptyList()
): LazyListState {
    val saved = remember(key, expectedLayout) {
        // The legacy key is read only while the new key has never been written. For example, with
        // key "b1" and legacyKey "old", a missing "b1:index" makes it read "old:index"; once save
        // writes under "b1", the legacy entries are no longer consulted.
        val actualKey = if (legacyKey != null && !preferences.contains("$key:index")) legacyKey else key
        // Missing integer entries read as 0 and missing string entries as null, so a first visit
        // yields index 0, offset 0 and no layout anchors.
        val location = SavedReaderLocation(
            preferences.getInt("$actualKey:index", 0),
            preferences.getInt("$actualKey:offset", 0),
            preferences.getString("$actualKey:layout", null),
            preferences.getString("$actualKey:block", null),
            preferences.getString("$actualKey:heading", null),
            preferences.getString("$actualKey:block-text", null),
            preferences.getString("$actualKey:heading-text", null)
        )
        // With a layout, the stored location is first migrated against the current blocks and then
        // restored; if there is no layout or restore returns null, the raw values are used,
        // clamped so that a stored (-3, 10) becomes (0, 10).
        expectedLayout?.restore(expectedLayout.migrate(location, blocks))
            ?: (location.index.coerceAtLeast(0) to location.offset.coerceAtLeast(0))
    }
    // rememberLazyListState applies these initial values only when it first creates the state;
    // after a recreation, its own saved state takes precedence.
    val state = rememberLazyListState(saved.first, saved.second)

    // Writes the position under the current key; nothing is saved while the list is empty.
    fun save(index: Int, offset: Int) {
        // While the list has no items, its reported position is always 0, so saving then would
        // overwrite a real stored position before the content has loaded.
        if (state.layoutInfo.totalItemsCount == 0) return
        // Without a layout, location is null and every string entry below is written as null,
        // which SharedPreferences.Editor treats as a removal, so anchors from an earlier
        // layout-aware save do not linger.
        val location = expectedLayout?.capture(index, offset)
        // All seven entries go through one editor and one apply(), so they are committed together
        // and written to disk asynchronously.
        preferences.edit().putInt("$key:index", index).putInt("$key:offset", offset)
            .putString("$key:layout", location?.layout).putString("$key:block", location?.blockKey)
            .putString("$key:heading", location?.headingKey).putString("$key:block-text", location?.blockTextKey)
            .putString("$key:heading-text", location?.headingTextKey).apply()
    }

    // Keyed like the LaunchedEffect below; with a layout, disposal is handled by
    // ReadingPositionDisposable, otherwise the final position is saved through save() captured
    // when this effect started, so it goes under that composition's key.
    DisposableEffect(state, key, expectedLayout) {
        expectedLayout?.let { ReadingPositionDisposable(state, it, preferences, key) }
            ?: onDispose { save(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    // snapshotFlow 配合 collectLatest：滚动连续触发时先等待 100ms，只保存最新一组 (index, offset)。
    LaunchedEffect(state, key, expectedLayout) {
        // The item count is part of the emitted value so that when items arrive and index and
        // offset both stay 0, a new triple still reaches the collector and the position is saved
        // once the list is no longer empty.
        val positionFlow = snapshotFlow {
            Triple(
                state.firstVisibleItemIndex,
                state.firstVisibleItemScrollOffset,
                state.layoutInfo.totalItemsCount
            )
        }
        // The count is dropped when destructuring; it only exists to trigger a new emission.
        positionFlow.collectLatest { (index, offset, _) ->
            delay(100)
            save(index, offset)
        }
    }
    // The caller must attach this state to its lazy list; otherwise the index and offset never
    // change and nothing beyond the initial values is saved.
    return state
}

/**
 * Draws the destination tabs in one of three forms: a single button when collapsed, a vertical
 * column when side is true, and otherwise a horizontal bar. collapsed is checked first, so it
 * takes priority over side.
 */
@Composable
internal fun ReaderNavigation(
    language: String,
    tab: Destination,
    onTab: (Destination) -> Unit,
    collapsed: Boolean,
    side: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The 440.dp width cap and full-width fill apply only to the horizontal bar; the side rail and
    // the collapsed button wrap their content. Corners are 25.dp for the rail and 34.dp otherwise.
    Surface(
        modifier.then(
            if (side || collapsed) Modifier
            else Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth()
        ),
        RoundedCornerShape(if (side) 25.dp else 34.dp),
        MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        if (collapsed) {
            // One string per supported language; localized picks the one matching the language
            // argument.
            val collapsedDescription = localized(
                language,
                "展开导航",
                "Expand navigation",
                "ナビを展開",
                "탐색 펼치기",
                "ขยายการนำทาง",
                "Mở điều hướng",
                "Buka navigasi"
            )
            // A 58.dp button that shows the current tab's icon; tapping it calls onExpand rather
            // than switching tabs.
            IconButton(
                onClick = onExpand,
                modifier = Modifier.size(58.dp)
            ) {
                // ReaderNavigationIcon returns a composable, which is invoked here immediately.
                ReaderNavigationIcon(tab, collapsedDescription)()
            }
        } else if (side) {
            Column(
                Modifier.padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Destination.entries.forEach { destinationForTab ->
                    val selected = destinationForTab == tab
                    // Keyed on onTab and the destination, so each tab item gets the same lambda
                    // instance across recompositions until onTab changes.
                    val select = remember(onTab, destinationForTab) {
                        { onTab(destinationForTab) }
                    }
                    ReaderTabItem(
                        destination = destinationForTab,
                        selected = selected,
                        language = language,
                        onClick = select
                    )
                }
            }
        } else {
            Row(
                Modifier.padding(4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Destination.entries.forEach { destinationForTab ->
                    val selected = destinationForTab == tab
                    val select = remember(onTab, destinationForTab) {
                        { onTab(destinationForTab) }
                    }
                    // weight(1f) gives every tab an equal share of the bar's width, subject to
                    // ReaderTabItem's 52.dp minimum.
                    ReaderTabItem(
                        destination = destinationForTab,
                        selected = selected,
                        language = language,
                        onClick = select,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

@Composable
private fun ReaderTabItem(
    destination: Destination,
    selected: Boolean,
    language: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 52.dp
) {
    // The AI tab always shows "AI" whatever the language; every other tab takes its label in the
    // current language.
    val label = if (destination == Destination.AI) "AI"
    else destination.label.inLanguage(language)
    // The selected semantic together with Role.Tab lets accessibility services announce each item
    // as a tab and report its selection. The padding comes after clickable, so the touch area
    // includes the padded region.
    Column(
        modifier = modifier
            .sizeIn(minWidth = width, minHeight = 50.dp)
            .semantics { this.selected = selected }
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // No content description is set because the text label below already names the tab; only
        // the selected tab gets the circular surfaceContainerHigh highlight.
        Icon(destination.glyph.icon, null, modifier = Modifier.size(26.dp).background(if (selected) MaterialTheme.colorScheme.surfaceContainerHigh else Color.Transparent, CircleShape).padding(2.dp))
        // A 10.sp single line, cut off with an ellipsis, keeps long translations within the item's
        // width; bold marks the selected tab.
        Text(label, fontSize = 10.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}

/** Centered brand mark and localized placeholder title on the surface container background. */
@Composable
internal fun ReaderPlaceholder(
    language: String,
    modifier: Modifier
) {
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceContainer),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BrandMark(Modifier.size(42.dp))
            Spacer(Modifier.height(16.dp))
            Text(UiText.READER_PLACEHOLDER.inLanguage(language), style = MaterialTheme.typography.titleLarge)
        }
    }
}

/**
 * Holds all screen-level state and passes it on to ReadingAppContent. rememberSaveable values
 * survive configuration changes and process recreation. Values under remember(result) are read
 * again from preferences whenever the catalog result changes. Values under plain remember reset
 * when the activity is recreated.
 */
@Composable
internal fun ReadingApp(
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
    // Preferences are read only when the state is first created; after that, the saved in-memory
    // value is used and changes must be written back elsewhere.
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
    // History is stored as a single newline-separated string. Blank entries are dropped, so
    // "a\n\nb" becomes [a, b], and a missing or empty value gives an empty list.
    val recentIds = remember(result) {
        mutableStateOf(
            preferences.getString("history", "")
                .orEmpty()
                .split('\n')
                .filter(String::isNotEmpty),
        )
    }
    // Recorded dates are read through readRecordedDates under versioned keys, and each set is
    // reloaded whenever the catalog result changes.
    val savedDates = remember(result) {
        mutableStateOf(readRecordedDates(preferences, "savedDates.v1"))
    }
    val readDates = remember(result) {
        mutableStateOf(readRecordedDates(preferences, "readDates.v1"))
    }
    // Holds a catalog newer than result; resetting it when result changes means a new load
    // discards any earlier refresh.
    val refreshed = remember(result) { mutableStateOf<Catalog?>(null) }
    // Collected as Compose state, so any change to the offline cache's state recomposes the code
    // that reads it.
    val offline = offlineCache.state.collectAsState()
    // These three book-loading values use plain remember, so unlike the saveable state above they
    // reset when the activity is recreated.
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
        if (music.playlistLoaded && !hasMusic && panel.value == Panel.Music) panel.value = null
    }
    // 播放会话变化时重置音乐停靠栏的展开状态。
    val musicDockExpanded = remember(music.hasPlaybackSession) { mutableStateOf(false) }
    // areAnimatorsEnabled is false when the system animation scale is turned off, so the opening
    // state starts disabled in that case; since it is saveable, it is not re-evaluated after
    // recreation.
    val opening = rememberSaveable { mutableStateOf(ValueAnimator.areAnimatorsEnabled()) }

    // One PortableOffline per context, created again only if a different context is passed.
    val portable = remember(context) { PortableOffline(context) }
    val portableRevision = remember { mutableIntStateOf(0) }
    val showDownloads = rememberSaveable { mutableStateOf(false) }
    val portableSelection = remember { mutableStateOf<Entry?>(null) }

    // 以下状态在切换语言时重置。
    val discovery = remember(language.value) { mutableStateOf<DiscoveryFeed?>(null) }
    // The counter restarts at 0 for each language; any value above 0 means the user asked for a
    // refresh since the last language change.
    val refreshRequest = remember(language.value) { mutableIntStateOf(0) }
    val refreshing = remember(language.value) { mutableStateOf(false) }
    val refreshFailed = remember(language.value) { mutableStateOf(false) }
    // Restarts when the catalog result, the language or the pull counter changes. A restart
    // cancels the running refresh, and the finally block below still clears the refreshing flag.
    LaunchedEffect(result, language.value, refreshRequest.intValue) {
        // A refreshed catalog takes precedence over the loaded one; while result is null or a
        // failure, getOrNull gives null and the effect ends without refreshing.
        val catalog = refreshed.value ?: result?.getOrNull() ?: return@LaunchedEffect
        val currentLanguage = language.value
        val pullRequested = refreshRequest.intValue > 0
        // The tab is read only when the effect starts, so switching tabs later does not restart or
        // re-scope a refresh already running.
        val discoveryVisible = tab.value == Destination.Discover
        // The refreshing indicator is shown only for user-triggered refreshes, not for the
        // automatic refresh at start-up or after a language change.
        refreshing.value = pullRequested
        refreshFailed.value = false
        try {
            // 首次加载时在 IO 线程读取发现页，然后刷新目录。
            if (discovery.value == null) {
                // discovery is reset to null on each language change, so the local feed is read
                // from disk on the IO dispatcher once per language, before the network refresh.
                discovery.value = withContext(Dispatchers.IO) { with(LocalFeedLoader(context, currentLanguage)) { invoke() } }
            }
            // coroutineScope suspends until every child coroutine started by ReadingRefresh has
            // finished, so the flag below is cleared only after the whole refresh.
            coroutineScope {
                with(ReadingRefresh(
                    reportFailure = pullRequested,
                    refreshDiscover = discoveryVisible,
                    current = catalog,
                    context = context,
                    selectedLanguage = currentLanguage,
                    refreshed = refreshed,
                    discovery = discovery,
                    refreshFailed = refreshFailed,
                )) { invoke() }
            }
        } finally {
            // Runs on success, failure and cancellation alike, so the indicator cannot stay on
            // after a restart.
            refreshing.value = false
        }
    }
    // 优先使用会话中已打开的书，否则回退到离线缓存中已下载的书。
    val sessionBook = session.activeBook?.takeIf { it.id == openBookId.value }
    // The offline cache is consulted only when the session has no matching book, so a session copy
    // always wins over a downloaded manifest.
    val downloadedBook = offline.value.books[openBookId.value]?.manifest?.takeIf { sessionBook == null }
    val openBook = sessionBook ?: downloadedBook
    // 离线缓存空闲且找不到要打开的书时，清除打开的书。
    LaunchedEffect(openBookId.value, offline.value.busy, openBook) {
        // While the cache is busy, a missing book is treated as possibly still loading; once it is
        // idle and neither the session nor the cache has the id, the id is cleared so nothing
        // stays half-open.
        if (!offline.value.busy && openBook == null) {
            openBookId.value = null
        }
    }

    val manualClear = rememberSaveable { mutableStateOf(false) }
    // "dark" forces dark, "system" follows the system setting, and any other stored value, such as
    // "light", gives the light scheme.
    val dark = theme.value == "dark" || (theme.value == "system" && isSystemInDarkTheme())
    // Runs after every committed composition, so the bar icons follow theme changes without
    // needing a separate effect key.
    SideEffect { applyBars(dark) }

    // The chosen palette and ReadingTypography apply to everything ReadingAppContent draws.
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, typography = ReadingTypography) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // All arguments are positional, so their order must match ReadingAppContent's
            // parameter list exactly; two swapped arguments of the same type would still compile.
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

// Lays out the reader, the side panel, the navigation and the audio dock,
// splitting the content around a hinge when the window reports a folding feature.
@Composable
internal fun AdaptiveShell(
    language: String,
    tab: Destination,
    reading: Boolean,
    fold: FoldingFeature?,
    onTab: (Destination) -> Unit,
    destination: @Composable (Modifier, Boolean) -> Unit,
    reader: @Composable (Modifier) -> Unit,
    collapsed: Boolean,
    readerChromeHidden: Boolean,
    panelTitle: String?,
    panelHasOwnHeader: Boolean,
    sidebarColor: Color?,
    onClosePanel: () -> Unit,
    onExpandNavigation: () -> Unit,
    audioDock: (@Composable (Modifier) -> Unit)?
) {
    // Offset.Zero until the first layout pass; onGloballyPositioned then stores the box's window
    // position, which triggers a recomposition with the correct origin.
    val rootOffset = remember {
        mutableStateOf(Offset.Zero)
    }
    // Reset to the collapsed size whenever the dock appears or disappears; MeasuredDock writes the
    // measured height here afterwards.
    val musicDockHeight =
        remember(audioDock != null) {
            mutableStateOf(MusicDockCollapsedSize)
        }

    // The sidebar colour is applied before safeDrawingPadding, so it also fills the area under the
    // system bars and the keyboard, while the content stays inside them.
    Box(
        Modifier
            .fillMaxSize()
            .then(
                if (sidebarColor != null) {
                    Modifier.background(sidebarColor)
                } else {
                    Modifier
                }
            ).safeDrawingPadding()
            .imePadding(),
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .onGloballyPositioned {
                    // The position is taken in window coordinates because FoldingFeature bounds
                    // are reported in window coordinates.
                    rootOffset.value = it.positionInWindow()
                },
        ) {
            // The density converts fold pixel bounds to Dp; maxWidth and maxHeight are the space
            // left after the insets.
            val density = LocalDensity.current
            val configuredMaxWidth = maxWidth
            val configuredMaxHeight = maxHeight
            val originX = rootOffset.value.x
            val originY = rootOffset.value.y

            // Converts a window pixel position into a Dp offset inside this box.
            fun horizontalDp(position: Int): Dp =
                with(density) {
                    (position - originX)
                        .toDp()
                }.coerceIn(0.dp, configuredMaxWidth)

            // Like horizontalDp but along y. For example, at density 2 with the box at window y
            // 100, a fold top at 900px becomes (900 - 100) / 2 = 400.dp, clamped to 0..maxHeight.
            fun verticalDp(position: Int): Dp =
                with(density) {
                    (position - originY)
                        .toDp()
                }.coerceIn(0.dp, configuredMaxHeight)
            // Each value is null when there is no fold; the four edges of the hinge are converted
            // to box-relative Dp.
            val leftInset = fold?.let { horizontalDp(it.bounds.left) }
            val rightInset = fold?.let { horizontalDp(it.bounds.right) }
            val topInset = fold?.let { verticalDp(it.bounds.top) }
            val bottomInset = fold?.let { verticalDp(it.bounds.bottom) }
            // A fold counts only when it lies strictly inside the box. A hinge touching the left
            // edge (left 0.dp) or reaching the right edge is ignored, and layout falls through to
            // the non-fold branches.
            val hasVerticalFold =
                fold?.orientation == FoldingFeature.Orientation.VERTICAL &&
                    leftInset != null &&
                    rightInset != null &&
                    leftInset > 0.dp &&
                    rightInset < configuredMaxWidth
            // Same rule vertically: the hinge must start below 0.dp and end above maxHeight.
            val hasHorizontalFold =
                fold?.orientation == FoldingFeature.Orientation.HORIZONTAL &&
                    topInset != null &&
                    bottomInset != null &&
                    topInset > 0.dp &&
                    bottomInset < configuredMaxHeight
            // A second pane is allowed only when no panel is open and the tab is Research, Updates
            // or AI.
            val allowsAuxPane =
                panelTitle == null &&
                    tab in
                    setOf(
                        Destination.Research,
                        Destination.Updates,
                        Destination.AI,
                    )
            // The dock height plus MusicDockGap; for example, a measured 56.dp dock reserves
            // 58.dp, while no dock reserves nothing.
            val musicDockInset =
                if (audioDock != null) {
                    musicDockHeight.value + MusicDockGap
                } else {
                    0.dp
                }

            // Shows the audio dock and records its measured height.
            val measuredDock: @Composable (Modifier) -> Unit = { modifier ->
                MeasuredDock(audioDock, density, musicDockHeight)(modifier)
            }

            // Wraps NavigationContent with the current tab state; the Boolean tells it whether to
            // lay out vertically.
            val navigation: @Composable (Modifier, Boolean) -> Unit = { modifier, vertical ->
                NavigationContent(language, tab, onTab, collapsed, onExpandNavigation)(modifier, vertical)
            }

            // The current destination, with a back header when it is opened as a panel.
            val screen = ScreenContent(panelTitle, panelHasOwnHeader, destination, language, onClosePanel)

            // Single pane: the reader, or the destination with the side rail or the bottom chrome.
            val single = AdaptiveShellSingle(reading, reader, musicDockInset, panelTitle, navigation, audioDock, measuredDock) { m, b -> screen(m, b) }
            // With reading chrome hidden, only the reader is drawn, on one side of any fold; the
            // destination, navigation and dock are not shown.
            if (reading && readerChromeHidden) {
                reader(
                    when {
                        hasVerticalFold ->
                            when {
                                // When a side pane could fit, with at least 216.dp left of the
                                // hinge and 240.dp right of it, the reader takes the right side.
                                allowsAuxPane && leftInset >= 216.dp &&
                                    configuredMaxWidth -
                                    rightInset >= 240.dp -> Modifier
                                    .offset(x = rightInset)
                                    .width(configuredMaxWidth - rightInset)
                                    .fillMaxHeight()

                                // Otherwise the reader takes the wider side, and the left side
                                // wins a tie. For example, with maxWidth 800.dp and hinge
                                // 390..410.dp, both sides are 390.dp, so the reader gets the left
                                // 390.dp.
                                configuredMaxWidth - rightInset > leftInset -> Modifier
                                    .offset(x = rightInset)
                                    .width(configuredMaxWidth - rightInset)
                                    .fillMaxHeight()

                                else -> Modifier
                                    .width(leftInset)
                                    .fillMaxHeight()
                            }

                        // Same choice for a horizontal hinge: bottom when a top pane fits,
                        // otherwise the taller side, with the top side winning a tie.
                        hasHorizontalFold ->
                            when {
                                // The vertical thresholds are 180.dp above the hinge and 220.dp
                                // below it.
                                allowsAuxPane && topInset >= 180.dp &&
                                    configuredMaxHeight -
                                    bottomInset >= 220.dp -> Modifier
                                    .offset(y = bottomInset)
                                    .height(configuredMaxHeight - bottomInset)
                                    .fillMaxWidth()

                                configuredMaxHeight - bottomInset > topInset -> Modifier
                                    .offset(y = bottomInset)
                                    .height(configuredMaxHeight - bottomInset)
                                    .fillMaxWidth()

                                else -> Modifier
                                    .height(topInset)
                                    .fillMaxWidth()
                            }

                        else -> Modifier.fillMaxSize()
                    },
                )
            } else if (hasVerticalFold &&
                allowsAuxPane &&
                leftInset >= 216.dp &&
                configuredMaxWidth - rightInset >= 240.dp
            ) {
                // Two panes split at the hinge: the destination fills the left side and the reader
                // fills the rest.
                Row(Modifier.fillMaxSize()) {
                    screen(
                        Modifier
                            .width(
                                leftInset,
                            ).fillMaxHeight(),
                        true,
                    )
                    // A hinge with width is covered by a spacer so no content sits under it; a
                    // zero-width fold gets a divider line instead.
                    if (rightInset > leftInset) {
                        Spacer(Modifier.width(rightInset - leftInset))
                    } else {
                        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    // Room for a side rail next to the reader on the right half.
                    val railWidth =
                        if (configuredMaxWidth - rightInset >= 332.dp) {
                            // A 67.dp navigation rail is reserved only when the right side is at
                            // least 332.dp wide.
                            67.dp
                        } else {
                            0.dp
                        }
                    // While reading, the dock is shown only beside the rail; when not reading, it
                    // is shown whether or not the rail fits.
                    val dockFits = audioDock != null && (railWidth > 0.dp || !reading)
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        // The reader is padded at the end by the rail width and at the bottom by
                        // the dock inset only when the dock is drawn, so neither overlaps its
                        // content.
                        reader(
                            Modifier
                                .fillMaxSize()
                                .padding(
                                    end = railWidth,
                                    bottom = if (dockFits) musicDockInset else 0.dp,
                                ),
                        )
                        if (railWidth > 0.dp) {
                            navigation(
                                Modifier
                                    .align(
                                        Alignment.CenterEnd,
                                    ).padding(
                                        end = 6.dp,
                                    ),
                                true,
                            )
                            // The dock's end padding clears the rail plus 6.dp, keeping it left of
                            // the navigation.
                            if (dockFits) {
                                measuredDock(
                                    Modifier
                                        .align(
                                            Alignment.BottomEnd,
                                        ).padding(
                                            start = 6.dp,
                                            end = railWidth + 6.dp,
                                            bottom = 7.dp,
                                        ),
                                )
                            }
                        } else if (!reading) {
                            // Without room for a rail, and only when not reading, the navigation
                            // and dock move to the bottom chrome; while reading, neither is shown
                            // in this branch.
                            ReaderBottomChrome(
                                Modifier.align(Alignment.BottomEnd).padding(6.dp),
                                dockFits,
                                measuredDock,
                                navigation,
                            )
                        }
                    }
                }
            } else if (hasVerticalFold) {
                // Without a second pane, the single layout uses the wider side of the hinge, and
                // the left side wins a tie.
                val useLeftPane = leftInset >= configuredMaxWidth - rightInset
                val paneWidth = if (useLeftPane) {
                    leftInset
                } else {
                    configuredMaxWidth - rightInset
                }
                val paneOffset = if (useLeftPane) {
                    0.dp
                } else {
                    rightInset
                }

                // The flag is always false for a vertical fold, whatever the total width.
                single(
                    Modifier
                        .offset(
                            x = paneOffset,
                        ).width(
                            paneWidth,
                        ).fillMaxHeight(),
                    false,
                )
            } else if (hasHorizontalFold &&
                allowsAuxPane &&
                reading &&
                topInset >= 180.dp &&
                configuredMaxHeight -
                bottomInset >= 220.dp
            ) {
                // Unlike the vertical split, a horizontal split also requires reading; without it,
                // layout falls to the single pane below.
                Column(Modifier.fillMaxSize()) {
                    screen(
                        Modifier
                            .height(
                                topInset,
                            ).fillMaxWidth(),
                        true,
                    )
                    // Covers the hinge band so the reader starts below it; a zero-height fold
                    // gives a zero-height spacer.
                    Spacer(Modifier.height(bottomInset - topInset))
                    reader(Modifier.weight(1f).fillMaxWidth())
                }
            } else if (hasHorizontalFold) {
                // The taller side is used, and the top side wins a tie.
                val showTop = topInset >= configuredMaxHeight - bottomInset
                // Unlike the vertical case, the flag follows the full width, true from 600.dp.
                single(
                    Modifier
                        .offset(
                            y = if (showTop) 0.dp else bottomInset,
                        ).height(
                            if (showTop) topInset else configuredMaxHeight - bottomInset,
                        ).fillMaxWidth(),
                    configuredMaxWidth >= 600.dp,
                )
            } else if (configuredMaxWidth >= 600.dp && allowsAuxPane) {
                // Three columns on wide windows: the destination, the reader with the dock, and a
                // 76.dp navigation rail.
                Row(Modifier.fillMaxSize()) {
                    // The destination gets 34% of the width, clamped to 190..332.dp; for example,
                    // 700.dp gives 238.dp and 1200.dp gives 332.dp.
                    screen(
                        Modifier
                            .width(
                                (configuredMaxWidth * 0.34f).coerceIn(190.dp, 332.dp),
                            ).fillMaxHeight(),
                        true,
                    )
                    VerticalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        reader(
                            Modifier
                                .fillMaxSize()
                                .padding(bottom = musicDockInset),
                        )
                        // The dock sits in the reader column's bottom corner, matched by the
                        // bottom padding given to the reader above.
                        if (audioDock != null) {
                            measuredDock(
                                Modifier
                                    .align(
                                        Alignment.BottomEnd,
                                    ).padding(
                                        start = 8.dp,
                                        end = 8.dp,
                                        bottom = 7.dp,
                                    ),
                            )
                        }
                    }
                    Box(
                        Modifier
                            .width(
                                76.dp,
                            ).fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The side form is always used here, so the tabs stack vertically in the
                        // rail.
                        ReaderNavigation(
                            language = language,
                            tab = tab,
                            onTab = onTab,
                            collapsed = collapsed,
                            side = true,
                            onExpand = onExpandNavigation,
                        )
                    }
                }
            } else {
                // Default layout: the whole box goes to the single pane, and the flag is true only
                // from 600.dp wide.
                single(Modifier.fillMaxSize(), configuredMaxWidth >= 600.dp)
            }
        }
    }
}

/**
 * Added beneath the measured dock height when computing the bottom space the reader reserves for
 * the dock.
 */
private val MusicDockGap =
    2.dp
