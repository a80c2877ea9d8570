/*
 * Builds a settings section that exports the user's reading data to a JSON document picked through
 * the system file picker, and imports such a document back by merging it. Export collects and
 * encodes the data, then writes it on the IO dispatcher. Import first only parses the file into
 * `pending`, which opens a confirmation dialog showing the counts. Only when the user confirms
 * does `mergeInto` change the preferences and catalog, after which `onImported` runs. All three
 * jobs go through `runTransfer`, which drives the shared `busy` flag and the `notice` line.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun ReadingTransferSettings(
    language: String,
    preferences: SharedPreferences,
    catalog: Catalog,
    onImported: () -> Unit
) {
    val context = LocalContext.current
    val resolver = context.contentResolver
    val appContext = context.applicationContext
    val scope = rememberCoroutineScope()
    // While any transfer runs, both buttons are disabled, so an export and an import never
    // overlap.
    var busy by remember { mutableStateOf(false) }
    // Holds an archive that has been parsed but not yet merged; a non-null value is what shows the
    // dialog below.
    var pending by remember { mutableStateOf<ReadingTransfer?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }

    val exporter = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) {
            scope.runTransfer(language, setBusy = { busy = it }, setNotice = { notice = it }) {
                withContext(Dispatchers.IO) {
                    // The data is collected and encoded fully before the stream is opened, so a
                    // failure here never opens the output file.
                    val data = ReadingTransfer.collect(appContext, preferences, catalog, false).encode()
                    // Mode "wt" truncates, so an existing document's old bytes are replaced rather
                    // than partly overwritten. A null stream becomes an exception that
                    // `runTransfer` reports as the error notice.
                    requireNotNull(resolver.openOutputStream(uri, "wt")).use { it.write(data) }
                }
                notice = UiText.MIGRATION_EXPORTED.inLanguage(language)
            }
        }
    }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            scope.runTransfer(language, setBusy = { busy = it }, setNotice = { notice = it }) {
                // Reading only parses; a malformed file throws, `pending` stays null, and no
                // dialog appears.
                pending = withContext(Dispatchers.IO) {
                    requireNotNull(resolver.openInputStream(uri)).use { ReadingTransfer.read(it) }
                }
            }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(UiText.READING_MIGRATION.inLanguage(language), style = MaterialTheme.typography.titleMedium)
        Text(UiText.MIGRATION_SCOPE.inLanguage(language), style = MaterialTheme.typography.bodyMedium)
        OutlinedButton(
            onClick = { exporter.launch("WY-reading-transfer.json") },
            enabled = !busy
        ) { Text(UiText.MIGRATION_EXPORT.inLanguage(language)) }
        OutlinedButton(
            onClick = { importer.launch(arrayOf("application/json", "text/plain", "application/octet-stream")) },
            enabled = !busy
        ) { Text(UiText.MIGRATION_IMPORT.inLanguage(language)) }
        notice?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    }

    // Dismissing or cancelling clears `pending`, which drops the parsed archive without merging
    // anything.
    pending?.let { archive ->
        AlertDialog(
            onDismissRequest = { pending = null },
            title = { Text(UiText.MIGRATION_IMPORT.inLanguage(language)) },
            text = {
                Text(
                    String.format(
                        UiText.MIGRATION_CONFIRM.inLanguage(language),
                        archive.saved.size,
                        archive.history.size,
                        archive.positions.size
                    )
                )
            },
            dismissButton = {
                TextButton(onClick = { pending = null }) { Text(UiText.MIGRATION_CANCEL.inLanguage(language)) }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        pending = null
                        scope.runTransfer(language, setBusy = { busy = it }, setNotice = { notice = it }) {
                            // `pending` is cleared before launching, so the dialog closes at once.
                            // The merge then runs off the main thread.
                            val result = withContext(Dispatchers.IO) {
                                archive.mergeInto(preferences, catalog)
                            }
                            // Because this runs in the composition scope after `withContext`
                            // returns, `onImported` is called on the main thread and only after a
                            // successful merge.
                            onImported()
                            notice = String.format(
                                UiText.MIGRATION_IMPORTED.inLanguage(language),
                                result.saved,
                                result.history,
                                result.positions,
                                result.keptPositions
                            )
                        }
                    }
                ) { Text(UiText.MIGRATION_MERGE.inLanguage(language)) }
            }
        )
    }
}

/**
 * Clears any old notice and sets busy before the block runs, so a stale message never sits beside
 * a new job. Cancellation is rethrown, so leaving the screen shows no error. Any other exception
 * becomes the error notice, and busy is reset in every case.
 */
private fun CoroutineScope.runTransfer(
    language: String,
    setBusy: (Boolean) -> Unit,
    setNotice: (String?) -> Unit,
    block: suspend () -> Unit
) {
    launch {
        setBusy(true)
        setNotice(null)
        try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            setNotice(UiText.MIGRATION_ERROR.inLanguage(language))
        } finally {
            setBusy(false)
        }
    }
}
