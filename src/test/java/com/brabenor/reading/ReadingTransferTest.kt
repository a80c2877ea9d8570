/*
 * Checks that ReadingTransfer.read takes back what encode writes and refuses altered files. It
 * also checks that mergeInto adds an imported file to stored preferences, mapping legacy ids
 * through the catalog while keeping the positions already on the device.
 */
package com.brabenor.reading

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingTransferTest {
    /**
     * A saved location holding only an item index, with every other field null.
     */
    private fun at(index: Int) = SavedReaderLocation(index, 0, null, null, null, null, null)

    @Test
    fun readTakesBackWhatEncodeWroteAndRejectsAnyOtherFile() {
        val data = ReadingTransfer(
            setOf("journal:a"), listOf("journal:a"), mapOf("journal:a" to 5L), emptyMap(),
            mapOf("position:en:journal:a" to at(1)), mapOf("field-notes" to "ch-1"),
        )
        val text = data.encode().decodeToString()
        assertEquals(data, ReadingTransfer.read(text.byteInputStream()))
        // Each bad file is the valid text with one field replaced, so each rejection comes from
        // that one change.
        fun changed(change: JSONObject.() -> Unit) = JSONObject(text).apply(change).toString()
        val bad = listOf(
            "",
            "$text x",
            changed { put("format", "wy-reading-transfer-v2") },
            changed { put("saved", JSONArray(listOf("journal:a", "notes:a"))) },
            changed { put("savedDates", JSONObject(mapOf("journal:b" to 5))) },
            changed { put("savedDates", JSONObject(mapOf("journal:a" to 1.5))) },
            changed { put("positions", JSONObject(mapOf("position:xx:journal:a" to JSONArray(listOf(1, 0, null, null, null, null, null))))) },
            changed { getJSONObject("positions").put("position:en:journal:a", JSONArray(listOf(1, 0, "abc", null, null, null, null))) },
            changed { put("chapters", JSONObject(mapOf("field-notes" to 3))) },
        )
        for (file in bad) {
            assertThrows(file, Exception::class.java) { ReadingTransfer.read(file.byteInputStream()) }
        }
        // Bytes that are not valid UTF-8 are refused too, instead of being decoded with
        // replacement characters.
        assertThrows(Exception::class.java) { ReadingTransfer.read(byteArrayOf(0x7b, 0xff.toByte(), 0x7d).inputStream()) }
    }

    @Test
    fun mergeMapsLegacyIdsAndKeepsTheDevicesPositions() {
        val preferences = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("transfer", Context.MODE_PRIVATE)
        preferences.edit()
            .putStringSet("saved", setOf("journal:b"))
            .putString("history", "journal:b")
            .putInt("position:en:journal:first-light:index", 7)
            .commit()
        val catalog = Catalog(emptyList(), null, mapOf("journal:morning-light" to "journal:first-light"))
        // journal:b is already saved, so the saved set grows only by journal:first-light, the
        // mapped id of journal:morning-light. History gains first-light after the device's b.
        val counts = ReadingTransfer(
            setOf("journal:morning-light", "journal:b"), listOf("journal:morning-light"), emptyMap(),
            mapOf("journal:morning-light" to 9L),
            mapOf("position:en:journal:morning-light" to at(1), "position:en:journal:c" to at(2)), emptyMap(),
        ).mergeInto(preferences, catalog)
        assertEquals(TransferCounts(1, 1, 1, 1), counts)
        assertEquals(setOf("journal:b", "journal:first-light"), preferences.getStringSet("saved", null))
        assertEquals("journal:b\njournal:first-light", preferences.getString("history", null))
        // The read date lands in the readDates.v1 record under the mapped id.
        assertEquals(mapOf("journal:first-light" to 9L), readRecordedDates(preferences, "readDates.v1"))
        // The device's index 7 for first-light stays although the file carries 1 for the old id;
        // journal:c, absent on the device, takes the file's index 2.
        assertEquals(7, preferences.getInt("position:en:journal:first-light:index", 0))
        assertEquals(2, preferences.getInt("position:en:journal:c:index", 0))
    }
}
