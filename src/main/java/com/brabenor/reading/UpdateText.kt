/*
 * Holds the update-check messages as an enum whose constants each carry one text per supported
 * language, in a fixed order of seven. A caller picks a constant and calls inLanguage with a
 * language code. The text for that language is chosen by localized and, when arguments are given,
 * filled in with String.format.
 */
package com.brabenor.reading

import java.util.Locale

/**
 * The parameter order must match both the order of strings in every constant and the order passed
 * to localized; swapping two would show one language's text in place of another.
 */
enum class UpdateText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    CHECK("检查更新", "Check for updates", "アップデートを確認", "업데이트 확인", "ตรวจสอบการอัปเดต", "Kiểm tra bản cập nhật", "Periksa pembaruan"),
    CHECKING("正在检查更新…", "Checking for updates…", "アップデートを確認中…", "업데이트 확인 중…", "กำลังตรวจสอบการอัปเดต…", "Đang kiểm tra bản cập nhật…", "Memeriksa pembaruan…"),
    /**
     * Positional placeholders let each translation put version and build in its own order; version
     * "2.1" with build "340" gives "Installed version 2.1 (build 340)" in English.
     */
    CURRENT("当前版本 %1\$s（构建 %2\$s）", "Installed version %1\$s (build %2\$s)", "現在のバージョン %1\$s（ビルド %2\$s）", "현재 버전 %1\$s(빌드 %2\$s)", "เวอร์ชันปัจจุบัน %1\$s (บิลด์ %2\$s)", "Phiên bản hiện tại %1\$s (bản dựng %2\$s)", "Versi terpasang %1\$s (build %2\$s)"),
    UP_TO_DATE("当前发布渠道没有新版。", "No newer version in this release channel.", "この配布チャネルに新しいバージョンはありません。", "현재 배포 채널에 새 버전이 없습니다.", "ไม่มีเวอร์ชันใหม่ในช่องทางเผยแพร่นี้", "Kênh phát hành này chưa có phiên bản mới hơn.", "Belum ada versi lebih baru di kanal rilis ini."),
    OFFLINE("请联网后再检查。", "Connect to the internet and try again.", "インターネットに接続して再度お試しください。", "인터넷에 연결한 후 다시 시도하세요.", "เชื่อมต่ออินเทอร์เน็ตแล้วลองอีกครั้ง", "Kết nối Internet rồi thử lại.", "Sambungkan ke internet, lalu coba lagi."),
    UNAVAILABLE("暂时无法核对官网版本，请稍后再试。", "Could not verify the version on the official site. Try again later.", "公式サイトのバージョンを確認できません。時間をおいて再試行してください。", "공식 사이트의 버전을 확인할 수 없습니다. 나중에 다시 시도하세요.", "ตรวจสอบเวอร์ชันจากเว็บไซต์ทางการไม่ได้ โปรดลองอีกครั้งในภายหลัง", "Chưa thể xác minh phiên bản trên trang chính thức. Vui lòng thử lại sau.", "Versi di situs resmi belum dapat diverifikasi. Coba lagi nanti."),
    FOUND("发现新版本", "New version available", "新しいバージョンがあります", "새 버전이 있습니다", "มีเวอร์ชันใหม่", "Đã có phiên bản mới", "Versi baru tersedia"),
    AVAILABLE("新版 %1\$s（构建 %2\$s）已在官网发布。", "Version %1\$s (build %2\$s) is available on the official site.", "公式サイトで %1\$s（ビルド %2\$s）が公開されました。", "공식 사이트에 %1\$s(빌드 %2\$s)가 공개되었습니다.", "เว็บไซต์ทางการเผยแพร่เวอร์ชัน %1\$s (บิลด์ %2\$s) แล้ว", "Phiên bản %1\$s (bản dựng %2\$s) đã có trên trang chính thức.", "Versi %1\$s (build %2\$s) tersedia di situs resmi."),
    DOWNLOAD("前往官网下载", "Download from the official site", "公式サイトでダウンロード", "공식 사이트에서 다운로드", "ไปดาวน์โหลดที่เว็บไซต์ทางการ", "Tải từ trang chính thức", "Unduh dari situs resmi"),
    LATER("稍后", "Later", "あとで", "나중에", "ภายหลัง", "Để sau", "Nanti");

    fun inLanguage(language: String, vararg values: Any): String {
        val template = localized(language, zh, en, ja, ko, th, vi, id)
        // Without values the template is returned as is, so a percent sign is never parsed. With
        // values, String.format throws if the template has more placeholders than values given.
        // Locale.ROOT keeps numeric arguments from following the device locale.
        return if (values.isEmpty()) template else String.format(Locale.ROOT, template, *values)
    }
}
