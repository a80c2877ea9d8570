package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.window.layout.FoldingFeature

internal class ReadingAppShell(
    private val hasMusic: Boolean,
    private val music: ReaderMusic,
    private val openBook: BookManifest?,
    private val selected: Entry?,
    private val fold: FoldingFeature?,
    private val chooseTab: (Destination) -> Unit,
    private val destination: @Composable (Modifier, Boolean) -> Unit,
    private val adaptiveReader: @Composable (Modifier) -> Unit,
    private val panelState: MutableState<Panel?>,
    private val tabBarCollapsedState: MutableState<Boolean>,
    private val browserUrlState: MutableState<String?>,
    private val showDownloadsState: MutableState<Boolean>,
    private val musicDockExpandedState: MutableState<Boolean>,
    private val languageState: MutableState<String>,
    private val tabState: MutableState<Destination>,
    private val readerChromeHiddenState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Panel and URL are read once here, so the dock check and the shell see the same values.
        val panel = panelState.value
        val browserUrl = browserUrlState.value
        // The dock is built only when all five conditions hold, so any open panel, browser or
        // downloads view removes it; otherwise audioDock is null.
        val audioDock = if (
            hasMusic &&
            music.hasPlaybackSession &&
            panel == null &&
            browserUrl == null &&
            !showDownloadsState.value
        ) {
            @Composable { dockModifier: Modifier ->
                val language = languageState.value
                val expanded = musicDockExpandedState.value
                // Opening the player expands the tab bar again before switching to the Music
                // panel.
                MusicDock(
                    music = music,
                    language = language,
                    expanded = expanded,
                    onToggleExpanded = {
                        musicDockExpandedState.value = !musicDockExpandedState.value
                    },
                    onOpenPlayer = {
                        tabBarCollapsedState.value = false
                        panelState.value = Panel.Music
                    },
                    modifier = dockModifier,
                )
            }
        } else {
            null
        }
        // reading is false on the Music panel, or when neither a book nor an entry is open;
        // a book open under Settings gives true.
        AdaptiveShell(
            language = languageState.value,
            tab = tabState.value,
            reading = !(panel == Panel.Music || (openBook == null && selected == null)),
            fold = fold,
            onTab = chooseTab,
            destination = destination,
            reader = adaptiveReader,
            collapsed = tabBarCollapsedState.value,
            readerChromeHidden = readerChromeHiddenState.value,
            // Title of the open panel, or null when no panel is open.
            panelTitle = when (panel) {
                Panel.Settings -> UiText.SETTINGS.inLanguage(languageState.value)
                Panel.Recent -> UiText.RECENTLY_READ.inLanguage(languageState.value)
                Panel.Favorites -> UiText.SAVED.inLanguage(languageState.value)
                Panel.Reflections -> reflectionTitle(languageState.value)
                Panel.Links -> navigationTitle(languageState.value)
                Panel.Dashboard -> dashboardTitle(languageState.value)
                Panel.Music -> musicTitle(languageState.value)
                Panel.About -> aboutTitle(languageState.value)
                Panel.Scan -> scanTitle(languageState.value)
                null -> null
            },
            panelHasOwnHeader = panel in setOf(
                Panel.About,
                Panel.Recent,
                Panel.Favorites,
                Panel.Music,
                Panel.Links,
                Panel.Reflections,
                Panel.Dashboard,
            ),
            sidebarColor = when (panel) {
                // Only Dashboard and About supply their own background; every other panel passes
                // null.
                Panel.Dashboard -> DashboardTheme.background
                Panel.About -> profilePaper
                else -> null
            },
            onClosePanel = { panelState.value = null },
            onExpandNavigation = { tabBarCollapsedState.value = false },
            audioDock = audioDock,
        )
        // The browser is composed after the shell; closing it only clears the URL and leaves panel
        // and tab state untouched.
        if (browserUrl != null) {
            InAppBrowser(
                url = browserUrl,
                language = languageState.value,
                onClose = { browserUrlState.value = null },
            )
        }
    }
}
