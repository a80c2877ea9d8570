/*
 * Draws a full-size column inside a box scope, with an optional error banner on top and the page
 * below. The banner appears only while refreshFailed is true. It shows a localized message and a
 * retry button that increments refreshRequest, and whatever observes that counter performs the
 * actual refresh. The page gets the remaining height.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReadingAppRefreshContent(
    private val page: @Composable (Modifier) -> Unit,
    private val refreshFailed: MutableState<Boolean>,
    private val refreshRequest: MutableIntState,
    private val language: MutableState<String>
) {
    @Composable operator fun BoxScope.invoke() {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading refreshFailed.value here subscribes this composition to it, so setting it
            // back to false removes the banner and hands its space back to the page.
            if (refreshFailed.value) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the message all row width left after the button, so a long
                    // translation wraps rather than pushing the button out of the row.
                    Text(
                        localized(
                            language.value,
                            "刷新失败，仍可浏览已有内容。",
                            "Refresh failed. Saved content is available.",
                            "更新できませんでした。保存済みの内容を表示しています。",
                            "새로고침에 실패했습니다. 저장된 콘텐츠를 볼 수 있습니다.",
                            "รีเฟรชไม่สำเร็จ ยังเปิดเนื้อหาที่บันทึกไว้ได้",
                            "Không làm mới được. Vẫn có thể xem nội dung đã lưu.",
                            "Penyegaran gagal. Konten tersimpan tetap tersedia."
                        ),
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Retrying bumps a counter instead of setting a flag, so each press is a
                    // distinct change even after earlier retries; for example, 2 becomes 3.
                    val retry = remember(refreshRequest) { { refreshRequest.intValue += 1 } }
                    TextButton(retry) {
                        Text(
                            localized(
                                language.value,
                                "重试",
                                "Retry",
                                "再試行",
                                "다시 시도",
                                "ลองใหม่",
                                "Thử lại",
                                "Coba lagi"
                            )
                        )
                    }
                }
            }
            // weight(1f) gives the page all the height the banner leaves; with no banner, it fills
            // the column.
            page(Modifier.weight(1f).fillMaxWidth())
        }
    }
}
