package com.brabenor.reading

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider

/**
 * Opens the cached copy of url in another app, through the "<applicationId>.offline" FileProvider.
 * False when nothing is cached or no app can open it, so the caller opens the link itself.
 */
fun openCachedReaderResource(context: Context, url: String, offlineCache: OfflineCache, state: OfflineState, language: String): Boolean {
    val file = offlineCache.cachedFile(url) ?: return false
    val uri = FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.offline", file)
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, context.contentResolver.getType(uri))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (error: ActivityNotFoundException) {
        false
    }
}
