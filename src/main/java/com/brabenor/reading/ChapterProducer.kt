/*
 * Loads a chapter's blocks on the IO dispatcher into Compose produced state.
 */
package com.brabenor.reading

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Result<List<Block>>?>.produceChapter(downloadedBook: BookManifest?, offlineCache: OfflineCache, openBook: BookManifest, chapter: BookChapter, portable: PortableOffline) {
    // Resetting to null first makes the state read as loading, not as the previous chapter, while
    // the read runs.
    value = null
    value = withContext(Dispatchers.IO) {
        readChapterOrFailure(downloadedBook, offlineCache, openBook, chapter, portable)
    }
}
