/*
 * Shows a JSON directory panel, with a local attempt counter driving produceContentDocument. The
 * counter is one of its keys, so Retry bumps it and the load runs again from a null (spinner)
 * state. The three branches follow the Result: null means loading, a failure means the error view,
 * and a value means the list. Items are read with opt* getters, so missing fields become empty
 * strings or an empty list rather than errors.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONArray

/**
 * A panel listing a {"title","items":[{"title","text","url"}]} document from the content source:
 * a spinner while it loads, an error with Retry, or one card per item that opens its url.
 */
@Composable
internal fun ContentDirectory(
    path: String,
    title: String,
    language: String,
    onClose: () -> Unit,
    onOpen: (String) -> Unit,
    modifier: Modifier,
) {
    // A plain remember, not rememberSaveable, so the count starts again at 0 when this composable
    // leaves and re-enters composition.
    var attempt by remember { mutableIntStateOf(0) }
    // Changing path or attempt restarts the producer, which first resets the value to null.
    val document by produceContentDocument(path, attempt)
    Column(modifier) {
        PanelHeader(title, language, onClose)
        // Copied into a local val so the null checks below can smart-cast; a delegated property
        // cannot be smart-cast.
        val result = document
        val loaded = result?.getOrNull()
        // Branch order matters: loaded is also null while loading, so the result == null case must
        // come first for the second branch to mean a failure only.
        when {
            result == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            loaded == null -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    localized(
                        language,
                        "内容加载失败。",
                        "The content could not be loaded.",
                        "内容を読み込めませんでした。",
                        "콘텐츠를 불러오지 못했습니다.",
                        "โหลดเนื้อหาไม่สำเร็จ",
                        "Không tải được nội dung.",
                        "Konten tidak dapat dimuat."
                    )
                )
                // Incrementing changes a produceState key, so the document reloads and the spinner
                // shows until the new result arrives.
                TextButton(onClick = { attempt++ }) {
                    Text(localized(language, "重试", "Retry", "再試行", "다시 시도", "ลองใหม่", "Thử lại", "Coba lagi"))
                }
            }
            else -> {
                // A document without "items" yields an empty array, so only the title item is
                // listed.
                val links = loaded.optJSONArray("items") ?: JSONArray()
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // optString returns "" when "title" is missing, so the title is then blank
                    // rather than failing.
                    item { PageTitle(loaded.optString("title")) }
                    items(links.length()) { index ->
                        val link = links.getJSONObject(index)
                        // An item without a url still gets a card, but tapping it does nothing
                        // because the empty string fails the check.
                        val url = link.optString("url")
                        ReaderCard(onClick = { if (url.isNotEmpty()) onOpen(url) }, modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // Missing "title" or "text" fields render as empty lines instead
                                // of throwing.
                                Text(link.optString("title"), style = MaterialTheme.typography.titleMedium)
                                Text(
                                    link.optString("text"),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
