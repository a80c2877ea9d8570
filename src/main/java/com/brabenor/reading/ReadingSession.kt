/*
 * Holds reader state in a ViewModel; Compose readers recompose whenever activeBook or openedEntry
 * is reassigned.
 */
package com.brabenor.reading

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class ReadingSession : ViewModel() {
    var activeBook by mutableStateOf<BookManifest?>(null)
    var openedEntry by mutableStateOf<Entry?>(null)
    val search = ReaderSearchSession()
}
