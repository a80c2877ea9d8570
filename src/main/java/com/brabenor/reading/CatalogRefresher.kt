package com.brabenor.reading

import android.content.Context

import kotlinx.coroutines.CoroutineScope

private class CatalogRefresher(
    private val current: Catalog,
    private val context: Context,
    private val selectedLanguage: String,
) : suspend CoroutineScope.() -> Catalog? {
    /**
     * Any exception from refresh, including cancellation, is returned as null.
     */
    override suspend fun CoroutineScope.invoke(): Catalog? = runCatching { current.refresh(context, selectedLanguage) }.getOrNull()
}
