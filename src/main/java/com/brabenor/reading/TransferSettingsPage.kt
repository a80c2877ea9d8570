/*
 * Shows the reading transfer settings, and when the screen reports back, reloads saved ids,
 * history and their dates from preferences into the shared states. Screens that read those states
 * then reflect whatever the transfer wrote.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TransferSettingsPage(
    private val preferences: SharedPreferences,
    private val catalog: Catalog,
    private val savedIds: MutableState<Set<String>>,
    private val recentIds: MutableState<List<String>>,
    private val savedDates: MutableState<Map<String, Long>>,
    private val readDates: MutableState<Map<String, Long>>,
    private val language: MutableState<String>,
) {
    @Composable
    fun Content() {
        ReadingTransferSettings(language.value, preferences, catalog) {
            savedIds.value = preferences.getStringSet("saved", emptySet()).orEmpty().toSet()
            // History is stored as one newline-separated string; empty lines are dropped, so a
            // missing or empty value gives an empty list.
            recentIds.value = preferences.getString("history", "").orEmpty()
                .lineSequence().filter { it.isNotEmpty() }.toList()
            savedDates.value = readRecordedDates(preferences, "savedDates.v1")
            readDates.value = readRecordedDates(preferences, "readDates.v1")
        }
    }
}
