/*
 * Gates reader analytics behind a persisted consent flag. The view model builds the backend and
 * the event deduplicator, and restores the flag from shared preferences. It forwards screen and
 * article visits to the events only while the flag is on. Consent changes go through
 * updateConsent, which keeps the backend, the stored flag and the Compose state in step.
 */
package com.brabenor.reading

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

class ReaderAnalytics(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences("reader-analytics", Context.MODE_PRIVATE)
    private val backend = readerAnalyticsBackend(application)
    private val events = ReaderAnalyticsEvents { name, parameters -> backend?.log(name, parameters) }

    val available = backend != null

    var enabled by mutableStateOf(available && preferences.getBoolean("enabled", false))
        private set

    init {
        backend?.setCollection(enabled)
    }

    fun updateConsent(value: Boolean) {
        val backend = backend ?: return
        if (value == enabled) return
        // On withdrawal, the state turns off before collection stops and data is wiped, so visits
        // arriving meanwhile are dropped. On granting, the flag is persisted first and the state
        // flips last.
        if (!value) {
            enabled = false
            backend.setCollection(false)
            backend.clearLocalData()
            events.clear()
        }

        preferences.edit().putBoolean("enabled", value).apply()
        if (value) {
            backend.setCollection(true)
            enabled = true
        }
    }

    fun screenVisible(route: String, key: String?) {
        if (enabled) events.screenVisible(route, key)
    }

    fun articleVisible(visit: Int, entry: Entry) {
        if (enabled && Catalog.contentId(entry.url) == entry.id) {
            events.articleVisible(visit, entry.id, entry.readingLocale)
        }
    }
}
