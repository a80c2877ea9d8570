package com.brabenor.reading

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class CatalogRefresher(
    private val current: Catalog,
    private val context: Context,
    private val selectedLanguage: String,
) {
    /**
     * Any exception from refresh, including cancellation, is returned as null.
     */
    suspend operator fun CoroutineScope.invoke(): Catalog? = runCatching { current.refresh(context, selectedLanguage) }.getOrNull()
}
