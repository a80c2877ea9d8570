/*
 * Adapts Firebase Analytics to ReaderAnalyticsBackend. It maps the app's single consent flag onto
 * the Firebase consent types and logs events as string bundles.
 */
package com.brabenor.reading

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun readerAnalyticsBackend(context: Context): ReaderAnalyticsBackend? {
    val analytics = FirebaseAnalytics.getInstance(context)
    return object : ReaderAnalyticsBackend {
        override fun setCollection(enabled: Boolean) {
            // Collection is switched off before consent is denied, and switched on only after
            // consent is granted, so it is never active while analytics storage is denied.
            if (!enabled) {
                analytics.setAnalyticsCollectionEnabled(false)
            }
            // Advertising-related consent is always denied.
            val denied = FirebaseAnalytics.ConsentStatus.DENIED
            analytics.setConsent(
                mapOf(
                    FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to
                        if (enabled) FirebaseAnalytics.ConsentStatus.GRANTED else denied,
                    FirebaseAnalytics.ConsentType.AD_STORAGE to denied,
                    FirebaseAnalytics.ConsentType.AD_USER_DATA to denied,
                    FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to denied,
                ),
            )
            if (enabled) {
                analytics.setAnalyticsCollectionEnabled(true)
            }
        }

        override fun clearLocalData() {
            // Discards the analytics data Firebase holds on the device; ReaderAnalytics calls this
            // when consent is withdrawn.
            analytics.resetAnalyticsData()
        }

        override fun log(name: String, parameters: Map<String, String>) {
            val bundle = Bundle()
            // Each map entry becomes a string extra keyed by its map key.
            parameters.forEach(bundle::putString)
            analytics.logEvent(name, bundle)
        }
    }
}
