/*
 * Holds the offline screens' strings in seven languages and picks one through localized, which
 * receives them in the constructor's order zh, en, ja, ko, th, vi, id. Entries whose text holds
 * positional placeholders take their arguments through the varargs of inLanguage.
 */
package com.brabenor.reading

import java.util.Locale

/** Texts of the offline screens; each entry lists zh, en, ja, ko, th, vi, id, as in UiText. */
internal enum class OfflineText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    SAVE("离线保存", "Save offline", "オフライン用に保存", "오프라인 저장", "บันทึกไว้อ่านออฟไลน์", "Lưu để đọc ngoại tuyến", "Simpan untuk luring"),
    SAVED("已离线保存", "Saved offline", "オフライン保存済み", "오프라인 저장됨", "บันทึกไว้อ่านออฟไลน์แล้ว", "Đã lưu ngoại tuyến", "Tersimpan untuk luring"),
    /** Takes two integers: files done, then files in all. */
    SAVING("正在保存 %1\$d/%2\$d", "Saving %1\$d of %2\$d", "保存中 %1\$d/%2\$d", "저장 중 %1\$d/%2\$d", "กำลังบันทึก %1\$d/%2\$d", "Đang lưu %1\$d/%2\$d", "Menyimpan %1\$d dari %2\$d"),
    /** Takes the number of files that failed. */
    FAILED("%1\$d 个文件未能保存", "%1\$d files could not be saved", "%1\$d 件のファイルを保存できませんでした", "파일 %1\$d개를 저장하지 못했습니다", "บันทึกไฟล์ไม่สำเร็จ %1\$d ไฟล์", "Không lưu được %1\$d tệp", "%1\$d file gagal disimpan"),
    /**
     * Used both as the title of the settings group and as the prefix of the one-line summary under
     * an article.
     */
    OFFLINE("离线内容", "Offline content", "オフラインコンテンツ", "오프라인 콘텐츠", "เนื้อหาออฟไลน์", "Nội dung ngoại tuyến", "Konten luring"),
    /** Takes the formatted size. */
    STORAGE("已占用 %1\$s", "Uses %1\$s", "使用量 %1\$s", "사용 중 %1\$s", "ใช้พื้นที่ %1\$s", "Đang dùng %1\$s", "Memakai %1\$s"),
    CLEAR("清除离线内容", "Clear offline content", "オフラインコンテンツを削除", "오프라인 콘텐츠 삭제", "ล้างเนื้อหาออฟไลน์", "Xóa nội dung ngoại tuyến", "Hapus konten luring"),
    DOWNLOADS("离线下载", "Offline downloads", "オフラインダウンロード", "오프라인 다운로드", "ดาวน์โหลดไว้อ่านออฟไลน์", "Tải xuống ngoại tuyến", "Unduhan luring"),
    NO_PACKS("暂时没有可下载的图书。", "No books are available to download.", "ダウンロードできる書籍はまだありません。", "다운로드할 수 있는 도서가 없습니다.", "ยังไม่มีหนังสือให้ดาวน์โหลด", "Chưa có sách để tải xuống.", "Belum ada buku yang bisa diunduh."),
    INSTALL("下载", "Download", "ダウンロード", "다운로드", "ดาวน์โหลด", "Tải xuống", "Unduh"),
    REMOVE("删除", "Remove", "削除", "삭제", "ลบ", "Xóa", "Hapus");

    /**
     * Without arguments the text is returned as is, so no format parsing happens. With arguments,
     * String.format fills the %1$d and %2$s slots using Locale.ROOT, so the digits stay ASCII in
     * every language. Example: SAVING.inLanguage("en", 3, 10) gives "Saving 3 of 10".
     */
    fun inLanguage(language: String, vararg values: Any): String =
        localized(language, zh, en, ja, ko, th, vi, id).let { if (values.isEmpty()) it else String.format(Locale.ROOT, it, *values) }
}
