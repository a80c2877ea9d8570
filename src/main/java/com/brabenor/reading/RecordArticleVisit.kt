package com.brabenor.reading

import androidx.compose.runtime.MutableIntState

/**
 * Reports a visit only once the article is ready.
 */
internal fun recordArticleVisit(
    articleReady: Boolean,
    analytics: ReaderAnalytics,
    selected: Entry,
    articleVisit: MutableIntState
) {
    // When not ready, no call is made; the counter is only read here.
    if (articleReady) analytics.articleVisible(articleVisit.intValue, selected)
}
