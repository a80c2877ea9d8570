/*
 * Reads a chapter's blocks and wraps the outcome in a Result.
 */
package com.brabenor.reading

import java.util.concurrent.CancellationException

// Cancellation propagates; any other failure becomes a failed result.
internal suspend fun readChapterOrFailure(downloadedBook: BookManifest?, offlineCache: OfflineCache, openBook: BookManifest, chapter: BookChapter, portable: PortableOffline): Result<List<Block>> =
    try {
        Result.success(
            if (downloadedBook != null) {
                // Downloaded books read only from the offline cache, with no network fallback.
                offlineCache.readChapter(openBook, chapter)
            } else {
                // Otherwise an installed pack is tried first; BookSource is used only when the
                // pack path returns null.
                portable.chapter(openBook, chapter) ?: BookSource.chapter(openBook, chapter)
            }
        )
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
