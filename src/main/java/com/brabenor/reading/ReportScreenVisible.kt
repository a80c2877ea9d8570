/*
 * Passes a screen name and its key to analytics, skipping a null screen.
 */
package com.brabenor.reading

internal fun reportScreenVisible(
    screen: String?,
    analytics: ReaderAnalytics,
    screenKey: String,
) {
    if (screen == null) return
    analytics.screenVisible(screen, screenKey)
}
