/*
 * Builds the About panel from three sources: the profile JSON fetched for the language, two counts
 * read from SharedPreferences, and the caller's music composable placed last. The header closes
 * the panel through onClose, and the body below it scrolls on its own.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The About panel: the author's portrait, name and text (from /api/profile/<lang>.json, left out
 * until loaded), the reader's own bookmark and history counts, and the music block.
 */
@Composable
internal fun ReaderProfile(
    language: String,
    preferences: SharedPreferences,
    onClose: () -> Unit,
    music: @Composable () -> Unit,
    modifier: Modifier,
) {
    val profile by produceContentDocument("/api/profile/$language.json")
    // profile is null before the document arrives, and a failed Result also maps to null through
    // getOrNull, so a load error looks the same as loading: name and text stay hidden.
    val loaded = profile?.getOrNull()
    // Counts are computed once per preferences object, so bookmarks or history changed while the
    // panel stays composed are not shown. Saved is the set's size; history is a newline-joined
    // string with blank lines skipped, so "a\n\nb" counts 2.
    val counts = remember(preferences) {
        preferences.getStringSet("saved", emptySet()).orEmpty().size to
            preferences.getString("history", "").orEmpty().lineSequence().count { it.isNotEmpty() }
    }
    Column(modifier.background(profilePaper)) {
        PanelHeader(aboutTitle(language), language, onClose)
        // weight(1f) gives the scrolling body all the height left under the header, so the header
        // stays in place while the body scrolls.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The portrait is drawn even before loading; only its content description waits for
            // the profile name.
            Image(
                painterResource(R.drawable.profile_portrait),
                contentDescription = loaded?.optString("name"),
                modifier = Modifier
                    .size(128.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            if (loaded != null) {
                PageTitle(loaded.optString("name"))
                Text(loaded.optString("text"), style = MaterialTheme.typography.bodyLarge)
            }
            Image(
                painterResource(R.drawable.profile_film),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
            Text(
                "${UiText.BOOKMARKS.inLanguage(language)} ${counts.first} · ${UiText.RECENTLY_READ.inLanguage(language)} ${counts.second}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
            music()
        }
    }
}
