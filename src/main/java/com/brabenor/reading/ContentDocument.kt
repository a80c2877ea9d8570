package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A JSON document from the content source: null while it loads, then the object or the failure.
 * A new attempt number loads it again.
 */
@Composable
internal fun produceContentDocument(path: String, attempt: Int = 0): State<Result<JSONObject>?> =
    produceState<Result<JSONObject>?>(null, path, attempt) {
        value = null
        value = withContext(Dispatchers.IO) {
            runCatching { JSONObject(BookSource.get(path).decodeToString()) }
        }
    }
