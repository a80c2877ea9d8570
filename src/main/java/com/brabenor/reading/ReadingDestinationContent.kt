/*
 * Builds the page for the current tab or panel by passing its shared states and callbacks to
 * DestinationPage. It wraps that page in a pull-to-refresh container only for top-level tabs other
 * than Explore. A pull adds one to the refreshRequest counter, but only while refreshing is false.
 * The container's spinner follows refreshing. Collapse requests for the tab bar are ignored while
 * a panel is open, and collapsing the bar also closes the music dock.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ReadingDestinationContent(
    private val panel: MutableState<Panel?>,
    private val tabBarCollapsed: MutableState<Boolean>,
    private val musicDockExpanded: MutableState<Boolean>,
    private val modifier: Modifier,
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
    private val compact: Boolean,
    private val session: ReadingSession,
    private val query: MutableState<String>,
    private val showDownloads: MutableState<Boolean>,
    private val manualClear: MutableState<Boolean>,
    private val offline: State<OfflineState>,
    private val appUpdate: AndroidAppUpdate,
    private val context: Context,
    private val savedIds: MutableState<Set<String>>,
    private val savedDates: MutableState<Map<String, Long>>,
    private val tab: MutableState<Destination>,
    private val discovery: MutableState<DiscoveryFeed?>,
    private val refreshFailed: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // Keying remember on the three state holders keeps the same lambda across recompositions,
        // so the callback passed down keeps its identity.
        val setTabBarCollapsed = remember(panel, tabBarCollapsed, musicDockExpanded) {
            { collapsed: Boolean ->
                if (panel.value == null) {
                    tabBarCollapsed.value = collapsed
                    // Collapsing also closes an expanded music dock; expanding the tab bar leaves
                    // the dock as it is.
                    if (collapsed) musicDockExpanded.value = false
                }
            }
        }
        // The page is a lambda that takes a modifier so both branches below can share it. The
        // first branch calls it with the outer modifier, and the second hands it to
        // ReadingAppRefreshContent. DestinationPage(...) yields something that is then called with
        // that modifier.
        val content: @Composable (Modifier) -> Unit = { pageModifier ->
            DestinationPage(
                analytics, catalog, language, selectedId, articleTrail, preferences, theme,
                scale, recentEntries, portable, panel, resume, recentIds, readDates,
                toggleSaved, bookmarks, select, openDirectoryLink, hasMusic, music, openLink,
                catalogEntries, refreshing, refreshRequest, entries, dark,
                resumeEntry, chooseTab, focusSearch, section, setTabBarCollapsed, openBookId,
                compact, session, query, showDownloads, manualClear, offline, appUpdate,
                context, savedIds, savedDates, tab, discovery,
            )(pageModifier)
        }
        // Pull to refresh is offered only on top-level tabs other than Explore.
        if (panel.value != null || tab.value == Destination.Explore) {
            // Here the page gets the outer modifier directly, with no refresh container around it.
            content(modifier)
        } else {
            // A pull during a running refresh is ignored. For example, the counter goes from 3 to
            // 4 on a pull, and a second pull while refreshing is true leaves it at 4.
            val requestRefresh = remember(refreshing, refreshRequest) {
                { if (!refreshing.value) refreshRequest.intValue += 1 }
            }
            // The spinner is driven by refreshing rather than by the gesture, so it shows only
            // once refreshing becomes true.
            PullToRefreshBox(
                isRefreshing = refreshing.value,
                onRefresh = requestRefresh,
                modifier = modifier,
                content = {
                    with(ReadingAppRefreshContent(content, refreshFailed, refreshRequest,
                        language)) { invoke() }
                },
            )
        }
    }
}
