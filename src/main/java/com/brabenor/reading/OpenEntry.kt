/*
 * Stores the chosen entry as the session's opened entry, replacing the previous one.
 */
package com.brabenor.reading

internal fun openEntry(session: ReadingSession, selected: Entry) {
    session.openedEntry = selected
}
