/*
 * Refreshes the catalog and the discovery feed at the same time on the IO dispatcher. Each
 * non-null result is stored in its Compose state, and a null keeps the old value. The failure flag
 * is set only when reportFailure is on and the update is incomplete.
 */
package com.brabenor.reading

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class ReadingRefresh(
    private val reportFailure: Boolean,
    private val refreshDiscover: Boolean,
    private val current: Catalog,
    private val context: Context,
    private val selectedLanguage: String,
    private val refreshed: MutableState<Catalog?>,
    private val discovery: MutableState<DiscoveryFeed?>,
    private val refreshFailed: MutableState<Boolean>,
) {
    suspend operator fun CoroutineScope.invoke() {
        val catalog = async(Dispatchers.IO) { with(CatalogRefresher(current, context, selectedLanguage)) { invoke() } }
        val feed = async(Dispatchers.IO) { DiscoveryFeed.refresh(context, selectedLanguage) }
        val refreshedCatalog = catalog.await()
        refreshedCatalog?.let { refreshed.value = it }
        val refreshedFeed = feed.await()
        refreshedFeed?.let { discovery.value = it }
        // A missing feed counts against success only when refreshDiscover is set. For example, a
        // new catalog with a null feed and refreshDiscover false gives updated true.
        val updated = refreshedCatalog != null && (!refreshDiscover || refreshedFeed != null)
        refreshFailed.value = reportFailure && !updated
    }
}
