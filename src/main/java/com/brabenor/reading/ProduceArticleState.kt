/*
 * Loads the selected article into the produced state on the IO dispatcher, but only when no book
 * id is given.
 */
package com.brabenor.reading

import android.content.Context

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<LoadedArticle?>.produceArticleState(
    bookId: String?,
    context: Context,
    selected: Entry,
    portable: PortableOffline
) {
    if (bookId != null) return
    // An article with blocks stays shown while the reload runs; an empty or missing one is
    // cleared.
    if (value?.blocks?.isNotEmpty() != true) value = null
    value = withContext(Dispatchers.IO) {
        ReaderArticleContent.load(context, selected, portable, true)
    }
}
