/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which the registry
 * does not serve. It has only the members the app calls and sends nothing anywhere: it keeps the
 * collection flag, the consent and the events logged while collection is on, for tests to read.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    enum class ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    /** On at start, as in Firebase without manifest settings. */
    var collectionEnabled = true
        private set

    private val consentTypes = mutableMapOf<ConsentType, ConsentStatus>()
    val consent: Map<ConsentType, ConsentStatus> get() = consentTypes.toMap()

    private val logged = mutableListOf<Pair<String, Bundle?>>()
    val events: List<Pair<String, Bundle?>> get() = logged.toList()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consentTypes.putAll(consentSettings)
    }

    fun resetAnalyticsData() {
        logged.clear()
    }

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) logged += name to params
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
