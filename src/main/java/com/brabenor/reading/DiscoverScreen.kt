/*
 * Builds the Discover tab on top of EntryList. The feed's featured ids are resolved into entries
 * and become the list rows. This screen only supplies the header items above them: hero, optional
 * resume card, category chips and a heading. All actions go out through the callbacks; the only
 * local state is the remembered featured list, recomputed when entries or feed change. Saved ids
 * and the portable store pass straight through to EntryList, which uses them for each row's
 * bookmark and offline marks.
 */
package com.brabenor.reading

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The Discover tab: the feed's headline, shortcuts, the entry to resume, the categories and the
 * featured entries.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DiscoverScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    feed: DiscoveryFeed?,
    music: ReaderMusic,
    portable: PortableOffline,
    resumeEntry: Entry?,
    onResume: (Entry) -> Unit,
    onExplore: () -> Unit,
    onSettings: () -> Unit,
    onMusic: () -> Unit,
    onAbout: () -> Unit,
    onSelect: (Entry) -> Unit,
    onCategory: (String) -> Unit,
    onOpenLink: (String) -> Unit,
    onScroll: (Boolean) -> Unit,
    modifier: Modifier,
    savedIds: Set<String>,
    onToggleSaved: (Entry) -> Unit,
) {
    // Featured ids that the entry list does not hold are left out.
    val featured = remember(entries, feed) {
        // Order follows the feed, not the catalog. For example, featured ["a", "x", "b"] with
        // entries a and b gives [a, b]. A null feed gives an empty list, and an id repeated in the
        // feed shows its entry twice.
        feed?.featured.orEmpty().mapNotNull { id -> entries.firstOrNull { it.id == id } }
    }
    val colors = MaterialTheme.colorScheme
    // No empty text is passed, so with nothing featured the list shows only the header items
    // below.
    EntryList(featured, language, savedIds, portable, onSelect, onToggleSaved, modifier, onScroll = onScroll) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cropped into a 112dp circle; it is decorative and has no content description.
                Image(
                    painterResource(R.drawable.discover_portrait),
                    contentDescription = null,
                    modifier = Modifier
                        .size(112.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                // The feed's headline wins; without a feed, the localized default title is shown.
                PageTitle(feed?.headline ?: UiText.PERSONAL_LIBRARY.inLanguage(language))
                Text(UiText.HERO_DESCRIPTION.inLanguage(language), color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
                // FlowRow wraps the buttons onto further lines when the width runs out.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = onExplore) { Text(UiText.EXPLORE_LIBRARY.inLanguage(language)) }
                    OutlinedButton(onClick = onSettings) { Text(UiText.SETTINGS.inLanguage(language)) }
                    // The music button appears only when the player has at least one track.
                    if (music.tracks.isNotEmpty()) {
                        OutlinedButton(onClick = onMusic) { Text(musicTitle(language)) }
                    }
                    OutlinedButton(onClick = onAbout) { Text(aboutTitle(language)) }
                }
            }
        }
        // The resume card is present only while there is an entry to resume, and tapping it hands
        // that entry back through onResume.
        if (resumeEntry != null) {
            item {
                ReaderCard(onClick = { onResume(resumeEntry) }, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            localized(language, "继续阅读", "Continue reading", "続きを読む", "이어 읽기", "อ่านต่อ", "Đọc tiếp", "Lanjutkan membaca"),
                            color = colors.primary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Text(resumeEntry.title, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionTitle(UiText.START_READING.inLanguage(language))
                // The three fixed categories always come first, followed by the feed's sections in
                // order. A section already among the three, such as "blog", gets a second chip.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (listOf("meditation", "skills", "blog") + feed?.sections.orEmpty()).forEach { category ->
                        AssistChip(onClick = { onCategory(category) }, label = { Text(sectionLabel(category, language)) })
                    }
                }
            }
        }
        // Without any featured entry the heading is left out, so no title sits above an empty
        // section.
        if (featured.isNotEmpty()) {
            item { SectionTitle(UiText.SELECTED_READING.inLanguage(language)) }
        }
    }
}
