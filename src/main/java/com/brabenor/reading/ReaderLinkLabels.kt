package com.brabenor.reading

/** The in-app counterpart of posterLabel. */
internal fun readerPosterLabel(language: String): String =
    localized(language, "在应用内生成海报", "Create poster in app", "アプリでポスターを作成", "앱에서 포스터 만들기", "สร้างโปสเตอร์ในแอป", "Tạo ảnh chia sẻ trong ứng dụng", "Buat poster di aplikasi")

internal fun shareText(language: String): String =
    localized(language, "分享", "Share", "共有", "공유", "แชร์", "Chia sẻ", "Bagikan")

/** The link menu item that switches its actions to the section or platform page link. */
internal fun platformPageLabel(language: String): String =
    localized(language, "平台页面", "Platform page", "プラットフォームページ", "플랫폼 페이지", "หน้าแพลตฟอร์ม", "Trang nền tảng", "Halaman platform")
