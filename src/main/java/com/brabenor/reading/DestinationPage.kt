/*
 * Renders the single page the reader shows, chosen from shared state: a non-null panel takes over
 * the whole page, and otherwise the selected bottom tab decides. The class is built from state
 * holders, persisted preferences and navigation callbacks, and it reads their values while
 * composing. Most panels close by setting panel back to null, and the tab screens open panels by
 * assigning panel.value. Settings changes update the in-memory state and the matching
 * SharedPreferences key together, so the current session and later launches agree.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Holds the state and callbacks that the screens below share. Holders such as panel, tab, language
 * and savedIds are read through .value during composition, so Compose redraws the page when any of
 * them changes. The plain lists and flags, such as entries, bookmarks, dark and compact, are fixed
 * for each instance.
 */
internal class DestinationPage(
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
    private val panel: MutableState<Panel?>,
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
    private val refreshing: MutableState<Boolean>,
    private val refreshRequest: MutableIntState,
    private val entries: List<Entry>,
    private val dark: Boolean,
    private val resumeEntry: Entry?,
    private val chooseTab: (Destination) -> Unit,
    private val focusSearch: MutableState<Boolean>,
    private val section: MutableState<String>,
    private val onScroll: (Boolean) -> Unit,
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
) {
    // Must be called from composition. Every top-level screen it draws receives pageModifier, so
    // layout padding is applied in one place by the caller.
    @Composable
    operator fun invoke(pageModifier: Modifier) {
        // A panel always wins over the tab: for example, with tab Explore and panel Recent, the
        // Recent screen is shown, and Explore returns once the panel is reset to null.
        when (panel.value) {
            Panel.Settings -> {
                // Choosing a language also clears selectedId and articleTrail, so no article from
                // before the switch stays open or in the trail. Language, theme and scale are each
                // stored under their own key ("language", "theme", "scale") with apply(), which
                // updates the preference map at once and writes to disk in the background.
                SettingsScreen(
                    current = language.value,
                    onSelect = {
                        language.value = it
                        selectedId.value = null
                        articleTrail.value = emptyList()
                        preferences.edit().putString("language", it).apply()
                    }, currentTheme = theme.value, onThemeSelect = { value ->
                        theme.value = value
                        preferences.edit().putString("theme", value).apply()
                    }, scale = scale.floatValue, onScaleChange = { value ->
                        scale.floatValue = value
                        preferences.edit().putFloat("scale", value).apply()
                    }, catalogVersion = catalog.revision, modifier = pageModifier,
                    data = {
                        OfflineSettingsPage(manualClear, offline, language).Content()
                    },
                    updates = {
                        AppUpdateSettingsPage(
                            appUpdate,
                            context,
                            language
                        ).Content()
                    },
                    analytics = if (analytics.available) {
                        {
                            // The analytics section is only built when analytics.available is
                            // true; otherwise Settings receives null for that slot. The trailing
                            // () invokes the content object it has just created.
                            AnalyticsPreferenceContent(
                                analytics,
                                language
                            )()
                        }
                    } else {
                        // A null slot here is how Settings learns that there is no analytics
                        // section to show.
                        null
                    },
                ) {
                    // The transfer section receives the saved and recent state holders together
                    // with preferences and catalog, so anything it changes goes to the same
                    // holders the other screens read.
                    TransferSettingsPage(
                        preferences,
                        catalog,
                        savedIds,
                        recentIds,
                        savedDates,
                        readDates,
                        language
                    ).Content()
                }
            }

            // The Recent panel reads readDates and savedIds as plain values. Changes reach it only
            // through the holders that the callbacks below update.
            Panel.Recent -> RecentScreen(
                entries = recentEntries,
                language = language.value,
                preferences = preferences,
                readDates = readDates.value,
                portable = portable,
                onRead = remember(preferences) {
                    {
                        // Marks the entry as read under a per-entry key, so id "a12" becomes
                        // "read_v1_a12", and sets "project_onboarding" on every read. These are
                        // two separate edits, each applied on its own. remember(preferences) keeps
                        // the same lambda across recompositions for as long as preferences is
                        // unchanged.
                        preferences.edit().putBoolean("read_v1_${it.id}", true).apply()
                        preferences.edit().putBoolean("project_onboarding", true).apply()
                    }
                },
                onClose = {
                    panel.value = null
                },
                onSelect = resume,
                onClearRecent = remember(recentIds, readDates, preferences) {
                    {
                        // The in-memory lists are cleared first so the screen empties at once. The
                        // stored keys are then removed in one edit: "history" and "readDates.v1",
                        // plus the older keys, including "recent_read_articles".
                        recentIds.value = emptyList()
                        readDates.value = emptyMap()
                        preferences.edit()
                            .remove("history")
                            .remove("readDates.v1")
                            .remove("recent_read_ids")
                            .remove("read_dates_v1")
                            .remove("recent_read_articles").apply()
                    }
                },
                onRemove = remember(recentIds, readDates, preferences) { RemoveRecentEntry(recentIds, readDates, preferences) },
                modifier = pageModifier,
                savedIds = savedIds.value,
                onToggleSaved = toggleSaved,
            )
            // Favorites is called with positional arguments, so their order has to match
            // FavoritesScreen's parameter list. The close lambda clears the panel.
            Panel.Favorites -> FavoritesScreen(
                bookmarks,
                language.value,
                preferences,
                portable,
                select,
                { panel.value = null },
                toggleSaved,
                pageModifier
            )

            // Directory links go through openDirectoryLink rather than openLink, which the Scan,
            // Explore and Discover screens use.
            Panel.Links -> NativeLinksScreen(
                language = language.value,
                onOpen = openDirectoryLink,
                onClose = { panel.value = null },
                modifier = pageModifier,
            )

            // Dashboard takes only a language, a close action and the modifier.
            Panel.Dashboard -> DashboardScreen(language.value, { panel.value = null }, pageModifier)

            // When hasMusic is false this branch composes nothing, so the page stays empty for as
            // long as panel remains Music.
            Panel.Music -> if (hasMusic) {
                MusicScreen(
                    music,
                    language.value,
                    { panel.value = null },
                    pageModifier
                )
            }

            // About receives the music profile as a composable slot and gets the same close action
            // as the other panels.
            Panel.About -> ReaderProfile(
                language.value,
                preferences,
                { panel.value = null },
                music = { ReaderMusicProfile(music) },
                modifier = pageModifier
            )

            // Scan is the only panel here given no close callback; it receives only language,
            // openLink and the modifier.
            Panel.Scan -> ReaderScan(language.value, openLink, pageModifier)
            // Reflections uses the full catalogEntries rather than the filtered entries list, and
            // it shows the current refreshing flag.
            Panel.Reflections -> ReflectionsScreen(
                entries = catalogEntries,
                language = language.value,
                onSelect = select,
                onClose = { panel.value = null },
                modifier = pageModifier,
                savedIds = savedIds.value,
                onToggleSaved = toggleSaved,
                refreshing = refreshing.value,
                onRefresh = {
                    if (!refreshing.value) refreshRequest.intValue += 1
                },
            )

            // With no panel open, the selected Destination picks the screen, and each branch
            // handles one tab.
            null -> when (tab.value) {
                // Explore is the hub for opening panels: each shortcut just assigns a Panel value,
                // and the next composition draws that panel.
                Destination.Explore -> SearchScreen(
                    entries = entries,
                    language = language.value,
                    query = query.value,
                    onQuery = { query.value = it },
                    onSelect = select,
                    onRecent = { panel.value = Panel.Recent },
                    onBookmarks = { panel.value = Panel.Favorites },
                    onReflections = { panel.value = Panel.Reflections },
                    onLinks = { panel.value = Panel.Links },
                    onScan = { panel.value = Panel.Scan },
                    onDashboard = { panel.value = Panel.Dashboard },
                    onMusic = if (hasMusic) {
                        { panel.value = Panel.Music }
                    } else {
                        null
                    },
                    onDownloads = { showDownloads.value = true },
                    onOpenLink = openLink,
                    initialFocus = focusSearch.value,
                    onFocusConsumed = { focusSearch.value = false },
                    onScroll = onScroll,
                    modifier = pageModifier,
                    searchSession = session.search,
                    savedIds = savedIds.value,
                    onToggleSaved = toggleSaved,
                    portable = portable,
                )

                // Discover uses the filtered entries plus the discovery feed, which may still be
                // null, and it reaches other screens only through chooseTab and panel assignments.
                Destination.Discover -> DiscoverScreen(
                    entries = entries,
                    language = language.value,
                    dark = dark,
                    feed = discovery.value,
                    music = music,
                    portable = portable,
                    resumeEntry = resumeEntry,
                    onResume = resume,
                    onExplore = {
                        chooseTab(Destination.Explore)
                        focusSearch.value = true
                    },
                    onSettings = { panel.value = Panel.Settings },
                    onMusic = { panel.value = Panel.Music },
                    onAbout = { panel.value = Panel.About },
                    onSelect = select,
                    // Some categories open their own tab or panel instead of a Research section.
                    onCategory = { value ->
                        when (value) {
                            "meditation" -> panel.value = Panel.Reflections
                            "skills" -> chooseTab(Destination.AI)
                            "blog" -> chooseTab(Destination.Updates)
                            else -> {
                                // The section is set before the tab changes, so Research opens on
                                // it directly: a category "history" sets section "history" and
                                // then selects Research.
                                section.value = value
                                chooseTab(Destination.Research)
                            }
                        }
                    },
                    onOpenLink = openLink,
                    onScroll = onScroll,
                    modifier = pageModifier,
                    savedIds = savedIds.value,
                    onToggleSaved = toggleSaved,
                )

                // Changing the section clears both selectedId and openBookId, so nothing opened in
                // the old section stays selected.
                Destination.Research -> ResearchScreen(
                    entries = catalogEntries,
                    language = language.value,
                    dark = dark,
                    section = section.value,
                    selectedId = selectedId.value,
                    portable = portable,
                    onSection = {
                        section.value = it
                        selectedId.value = null
                        openBookId.value = null
                    },
                    onSelect = select,
                    onScroll = onScroll,
                    modifier = pageModifier,
                    compact = compact,
                    savedIds = savedIds.value,
                    onToggleSaved = toggleSaved,
                )

                // AI mixes named and positional arguments, so the positional ones must keep their
                // places in AiScreen's parameter order. It receives selectedId but not section.
                Destination.AI -> AiScreen(
                    entries = catalogEntries,
                    language.value,
                    dark,
                    selectedId.value,
                    portable,
                    onSelect = select,
                    onScroll = onScroll,
                    pageModifier,
                    compact,
                    savedIds.value,
                    toggleSaved
                )

                // Updates takes the same arguments in the same order as AI, so a change to one
                // call usually has to be made to the other as well.
                Destination.Updates -> UpdatesScreen(
                    entries = catalogEntries,
                    language.value,
                    dark,
                    selectedId.value,
                    portable,
                    onSelect = select,
                    onScroll = onScroll,
                    pageModifier,
                    compact,
                    savedIds.value,
                    toggleSaved
                )
            }
        }
    }
}
