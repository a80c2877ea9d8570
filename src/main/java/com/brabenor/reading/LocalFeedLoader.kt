package com.brabenor.reading

import android.content.Context

import kotlinx.coroutines.CoroutineScope

private class LocalFeedLoader(
    private val context: Context,
    private val selectedLanguage: String,
) : suspend CoroutineScope.() -> DiscoveryFeed {
    /**
     * Delegates to DiscoveryFeed.local for the selected language.
     */
    override suspend fun CoroutineScope.invoke(): DiscoveryFeed = DiscoveryFeed.local(context, selectedLanguage)
}
