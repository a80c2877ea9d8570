package com.brabenor.reading

import android.content.Context

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class CatalogRefresher(
    private val current: Catalog,
    private val context: Context,
    private val selectedLanguage: String,
) {
    /**
     * Any exception from refresh is returned as null; cancellation is thrown on.
     */
    suspend operator fun CoroutineScope.invoke(): Catalog? = runCatching { current.refresh(context, selectedLanguage) }.onFailure { if (it is CancellationException) throw it }.getOrNull()
}
