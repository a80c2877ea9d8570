/*
 * Loads the local discovery feed for the selected language as a suspend invoke run inside a
 * coroutine scope.
 */
package com.brabenor.reading

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class LocalFeedLoader(
    private val context: Context,
    private val selectedLanguage: String,
) {
    suspend operator fun CoroutineScope.invoke(): DiscoveryFeed = DiscoveryFeed.local(context, selectedLanguage)
}
