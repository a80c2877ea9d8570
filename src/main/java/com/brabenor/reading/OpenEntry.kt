package com.brabenor.reading

/**
 * Only records the selection; nothing else on the session changes here.
 */
private suspend fun openEntry(session: ReadingSession, selected: Entry) {
    session.openedEntry = selected
}
