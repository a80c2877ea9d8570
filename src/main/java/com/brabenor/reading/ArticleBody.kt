package com.brabenor.reading

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object ArticleBody {
    /**
     * Follows a link from the article: "#anchor", or the article's own URL with an anchor, scrolls
     * to the heading; an attachment or publication file goes to onOpenAttachment first; anything
     * else, and an attachment it does not open, goes to opener.
     */
    @Suppress("UNUSED_PARAMETER")
    fun follow(
        anchors: Map<String, Int>,
        article: Entry,
        scope: CoroutineScope,
        onOpenAttachment: (String) -> Boolean,
        context: Context,
        opener: UriHandler,
        state: LazyListState,
        target: String,
    ) {
        val page = target.substringBefore('#')
        if (page.isEmpty() || page == article.url || page == article.source) {
            anchors[target.substringAfter('#', "")]?.let { index ->
                scope.launch { state.animateScrollToItem(index) }
                return
            }
        }
        if (article.attachments.any { it.url == target } || isPublicationFile(target)) {
            if (onOpenAttachment(target)) return
        }
        opener.openUri(target)
    }
}
