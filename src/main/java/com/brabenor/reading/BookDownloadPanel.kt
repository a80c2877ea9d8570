/*
 * Shows a book's download status and its actions. A details line joins whatever is known of
 * chapter count, size and source language. A non-null progress pair alone switches the panel to
 * the running view, whatever downloading says. Otherwise it shows the download button, which is
 * disabled while downloading is true. Beside it is the read button, whose label depends on
 * hasSavedChapter.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The book's download state: chapter count, size and source language, then either this book's
 * progress with Cancel, or the download (update after failures) button. onToggleDownload is
 * OfflineCache.downloadBook, which starts a download or cancels the running one, so both buttons
 * use it. The read button needs a manifest to open, so it shows only when the chapter count is
 * known.
 */
@Composable
internal fun BookDownloadPanel(
    language: String,
    totalChapters: Int?,
    progress: Pair<Int, Int>?,
    downloading: Boolean,
    bytes: Long?,
    sourceLanguage: String,
    hasSavedChapter: Boolean,
    hasFailures: Boolean,
    onToggleDownload: () -> Unit,
    onRead: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Unknown parts are null and dropped, as is an empty language name; e.g. 12 chapters,
        // 850000 bytes and an empty language give "12 chapters  ·  831 KB", since (850000 + 1023)
        // / 1024 is 831.
        val details = listOfNotNull(
            totalChapters?.let { localized(language, "$it 章", "$it chapters", "全 $it 章", "${it}개 장", "$it บท", "$it chương", "$it bab") },
            bytes?.let(::bookSizeText),
            chapterLanguage(sourceLanguage, language).takeIf(String::isNotEmpty),
        )
        if (details.isNotEmpty()) {
            Text(
                details.joinToString("  ·  "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        if (progress != null) {
            val (done, total) = progress
            // The guard avoids 0 / 0, which is NaN for floats, when total is 0; e.g. 3 done of 12
            // fills a quarter of the bar.
            LinearProgressIndicator(
                progress = { if (total > 0) done.toFloat() / total else 0f },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight pushes Cancel to the row's end.
                Text("$done / $total", Modifier.weight(1f))
                TextButton(onClick = onToggleDownload) { Text(UiText.MIGRATION_CANCEL.inLanguage(language)) }
            }
        } else {
            // Reached whenever progress is null, so while downloading is true the download button
            // is disabled rather than hidden.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onToggleDownload, enabled = !downloading) {
                    Text(
                        if (hasFailures) {
                            localized(language, "更新下载", "Update download", "ダウンロードを更新", "다운로드 업데이트", "อัปเดตการดาวน์โหลด", "Cập nhật bản tải", "Perbarui unduhan")
                        } else {
                            localized(language, "下载全书", "Download book", "本をダウンロード", "책 다운로드", "ดาวน์โหลดหนังสือ", "Tải sách", "Unduh buku")
                        },
                    )
                }
                if (totalChapters != null) {
                    Button(onClick = onRead) {
                        Text(
                            if (hasSavedChapter) {
                                localized(language, "继续阅读", "Continue reading", "続きを読む", "이어 읽기", "อ่านต่อ", "Đọc tiếp", "Lanjutkan membaca")
                            } else {
                                BookText.READ_BOOK.inLanguage(language)
                            },
                        )
                    }
                }
            }
        }
    }
}
