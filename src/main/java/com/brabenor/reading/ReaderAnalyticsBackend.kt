/*
 * Abstracts the analytics sink: consent switching, local data reset and event logging.
 */
package com.brabenor.reading

interface ReaderAnalyticsBackend {
    fun setCollection(enabled: Boolean)
    fun clearLocalData()
    fun log(name: String, parameters: Map<String, String>)
}
