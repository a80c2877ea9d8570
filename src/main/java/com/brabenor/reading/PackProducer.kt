/*
 * Looks up a book's installed pack on the IO dispatcher and publishes it, possibly null, as
 * Compose produced state.
 */
package com.brabenor.reading

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<InstalledPack?>.producePack(bookId: String, selected: Entry, portable: PortableOffline) {
    value = withContext(Dispatchers.IO) { findBookPack(bookId, selected, portable) }
}
