/*
 * Bundles the reading screen's state holders, lists and callbacks into one object whose invoke
 * draws the current destination page. Each call builds a ReadingDestinationContent from the held
 * fields plus the caller's modifier and compact flag. It then calls Content on it inside the
 * SaveableStateHolder's provider, so saveable state in the page is kept per key and restored when
 * that key comes back. Plain values such as entries, bookmarks, dark, hasMusic and resumeEntry are
 * fixed at construction, so a new instance is needed for them to change. Anything stored in the
 * MutableState and State holders can differ between calls.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier

/**
 * Forwards every held state and callback unchanged to DestinationPage, so it can be passed
 * wherever a composable (Modifier, Boolean) lambda is expected. MutableState objects are passed,
 * not their values, so the page can write back to them.
 */
internal class DestinationContent(
    private val screenState: SaveableStateHolder,
    private val panel: MutableState<Panel?>,
    private val tab: MutableState<Destination>,
    private val tabBarCollapsed: MutableState<Boolean>,
    private val musicDockExpanded: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val refreshRequest: MutableIntState,
    private val analytics: ReaderAnalytics,
    private val catalog: Catalog,
    private val language: MutableState<String>,
    private val selectedId: MutableState<String?>,
    private val articleTrail: MutableState<List<String>>,
    private val preferences: SharedPreferences,
    private val theme: MutableState<String>,
    private val scale: MutableFloatState,
    private val recentEntries: List<Entry>,
    private val portable: PortableOffline,
    private val resume: (Entry) -> Unit,
    private val recentIds: MutableState<List<String>>,
    private val readDates: MutableState<Map<String, Long>>,
    private val toggleSaved: (Entry) -> Unit,
    private val bookmarks: List<Entry>,
    private val select: (Entry) -> Unit,
    private val openDirectoryLink: (String) -> Unit,
    private val hasMusic: Boolean,
    private val music: ReaderMusic,
    private val openLink: (String) -> Unit,
    private val catalogEntries: List<Entry>,
    private val entries: List<Entry>,
    private val dark: Boolean,
    private val resumeEntry: Entry?,
    private val chooseTab: (Destination) -> Unit,
    private val focusSearch: MutableState<Boolean>,
    private val section: MutableState<String>,
    private val openBookId: MutableState<String?>,
    private val session: ReadingSession,
    private val query: MutableState<String>,
    private val showDownloads: MutableState<Boolean>,
    private val manualClear: MutableState<Boolean>,
    private val offline: State<OfflineState>,
    private val appUpdate: AndroidAppUpdate,
    private val context: Context,
    private val savedIds: MutableState<Set<String>>,
    private val savedDates: MutableState<Map<String, Long>>,
    private val discovery: MutableState<DiscoveryFeed?>,
    private val refreshFailed: MutableState<Boolean>,
) {
    // The key is read from panel and tab during composition, so changing either recomposes this
    // call with a new key. While a panel is open, its name is the key whatever the tab, so that
    // panel keeps one saved state across tabs. When panel goes back to null, the key falls back to
    // the tab's name and the state saved under that tab is restored. For example, opening a panel
    // over tab A and then closing it brings back whatever A's page had saved under A's key. A
    // fresh ReadingDestinationContent is built on every recomposition, so only state kept through
    // the provider or Compose persists across recompositions.
    @Composable
    operator fun invoke(modifier: Modifier, compact: Boolean) {
        // Saved state is keyed by the open panel, or by the tab when no panel is open.
        screenState.SaveableStateProvider(panel.value?.name ?: tab.value.name) {
            // compact comes from the caller on each invocation rather than from held state.
            ReadingDestinationContent(
                tab = tab,
                panel = panel,
                tabBarCollapsed = tabBarCollapsed,
                musicDockExpanded = musicDockExpanded,
                modifier = modifier,
                refreshing = refreshing,
                refreshRequest = refreshRequest,
                analytics = analytics,
                catalog = catalog,
                language = language,
                selectedId = selectedId,
                articleTrail = articleTrail,
                preferences = preferences,
                theme = theme,
                scale = scale,
                recentEntries = recentEntries,
                portable = portable,
                resume = resume,
                recentIds = recentIds,
                readDates = readDates,
                toggleSaved = toggleSaved,
                bookmarks = bookmarks,
                select = select,
                openDirectoryLink = openDirectoryLink,
                hasMusic = hasMusic,
                music = music,
                openLink = openLink,
                catalogEntries = catalogEntries,
                entries = entries,
                dark = dark,
                resumeEntry = resumeEntry,
                chooseTab = chooseTab,
                focusSearch = focusSearch,
                section = section,
                openBookId = openBookId,
                compact = compact,
                session = session,
                query = query,
                showDownloads = showDownloads,
                manualClear = manualClear,
                offline = offline,
                appUpdate = appUpdate,
                context = context,
                savedIds = savedIds,
                savedDates = savedDates,
                discovery = discovery,
                refreshFailed = refreshFailed,
            ).Content()
        }
    }
}
