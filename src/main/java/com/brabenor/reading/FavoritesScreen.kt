/*
 * Shows the bookmarked entries as a closable panel. The list is given a saved-id set built from
 * the bookmarks themselves, so every row's save toggle starts on. Two leading items, a library
 * heading and a bookmarks title with the count, come before the entries, and the list also
 * receives an empty-bookmarks text.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The Favorites panel: the bookmarked entries, each with its save toggle on.
 */
@Composable
internal fun FavoritesScreen(
    bookmarks: List<Entry>,
    language: String,
    preferences: SharedPreferences,
    portable: PortableOffline,
    onSelect: (Entry) -> Unit,
    onClose: () -> Unit,
    onToggleSaved: (Entry) -> Unit,
    modifier: Modifier,
) {
    // The set is rebuilt only when the bookmarks list changes. It holds every bookmark's id, so
    // duplicate ids collapse into one element.
    val savedIds = remember(bookmarks) { bookmarks.mapTo(mutableSetOf()) { it.id } }
    Column(modifier) {
        PanelHeader(UiText.SAVED.inLanguage(language), language, onClose)
        EntryList(
            bookmarks,
            language,
            savedIds,
            portable,
            onSelect,
            onToggleSaved,
            Modifier.weight(1f),
            empty = UiText.EMPTY_BOOKMARKS.inLanguage(language),
        ) {
            item {
                ReaderPageHeading(
                    UiText.READING_LIBRARY.inLanguage(language),
                    UiText.LIBRARY_DESCRIPTION.inLanguage(language),
                )
            }
            item {
                Column {
                    SectionTitle(UiText.BOOKMARKS.inLanguage(language))
                    // The count is the raw list size, so 3 bookmarks pass 3 to ITEM_COUNT.
                    Text(UiText.ITEM_COUNT.inLanguage(language, bookmarks.size), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
