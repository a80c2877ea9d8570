/*
 * Holds the allow-lists for what may be reported and the settings row that toggles consent. The
 * row is stateless: it shows the checked value it is given and passes switch changes to onChange.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Article IDs must match in full: a lowercase letter, then lowercase letters, digits or hyphens,
 * then one or two colon segments. For example, "book:ch-1" and "book:ch-1:part_2" match, while
 * "book" and "a:b:c:d" do not.
 */
internal val PublicAnalyticsId = Regex(
    "[a-z][a-z0-9-]*(?::[a-z0-9][a-z0-9_-]*){1,2}",
)

// Routes that are reported as screen views.
internal val AnalyticsScreens = setOf(
    "discover",
    "research",
    "updates",
    "ai",
    "explore",
    "settings",
    "recent",
    "favorites",
    "reflections",
    "links",
    "dashboard",
    "music",
    "about",
    "scan",
    "offline_downloads",
    "in_app_browser",
    "article",
    "book_chapter",
)

@Composable
fun AnalyticsPreference(language: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The title is computed once and reused for both the heading and the switch label.
    val title = localized(language, "使用统计", "Usage analytics", "利用状況の分析", "사용 통계", "สถิติการใช้งาน", "Thống kê sử dụng", "Analitik penggunaan")
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text take the remaining width, so the switch stays at the end of the
        // row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(
                localized(
                    language,
                    "向 Google Analytics 发送页面类型、公开文章标识和正文语种。可随时关闭。",
                    "Send page types, public article IDs, and article languages to Google Analytics. Turn off at any time.",
                    "ページの種類、公開記事 ID、記事の言語を Google Analytics に送信します。いつでもオフにできます。",
                    "페이지 종류, 공개 글 ID, 글 언어를 Google Analytics로 전송합니다. 언제든지 끌 수 있습니다.",
                    "ส่งประเภทหน้า รหัสบทความสาธารณะ และภาษาบทความไปยัง Google Analytics ปิดได้ทุกเมื่อ",
                    "Gửi loại trang, mã bài viết công khai và ngôn ngữ bài viết tới Google Analytics. Có thể tắt bất cứ lúc nào.",
                    "Kirim jenis halaman, ID artikel publik, dan bahasa artikel ke Google Analytics. Dapat dinonaktifkan kapan saja.",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Setting the title as the switch's content description lets accessibility services
        // announce what it toggles.
        Switch(checked, onChange, modifier = Modifier.semantics { contentDescription = title })
    }
}
