/*
 * Refreshes offline pack usage only after an article has loaded.
 */
package com.brabenor.reading

import androidx.compose.runtime.State

internal fun refreshPackUsageIfLoaded(
    offlineCache: OfflineCache,
    remote: State<LoadedArticle?>
) {
    if (remote.value != null) offlineCache.refreshPackUsage()
}
