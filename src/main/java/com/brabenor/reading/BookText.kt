package com.brabenor.reading

/** Book reader texts; like UiText, each entry lists zh, en, ja, ko, th, vi, id in that order. */
enum class BookText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    READ_BOOK("阅读本书", "Read the book", "この本を読む", "책 읽기", "อ่านหนังสือเล่มนี้", "Đọc sách", "Baca buku"),
    CHAPTER_ERROR("本章无法加载。", "This chapter could not be loaded.", "この章を読み込めませんでした。", "이 장을 불러오지 못했습니다.", "โหลดบทนี้ไม่ได้", "Không tải được chương này.", "Bab ini tidak dapat dimuat."),
    BOOK_CONTENTS("全书目录", "Book contents", "本の目次", "책 목차", "สารบัญหนังสือ", "Mục lục sách", "Daftar isi buku");

    fun inLanguage(language: String): String = localized(language, zh, en, ja, ko, th, vi, id)
}
