package com.brabenor.reading

/** The titles of the panels that have no UiText of their own; each takes the language code. */
fun reflectionTitle(language: String) = UiText.MEDITATION.inLanguage(language)

fun navigationTitle(language: String) =
    localized(language, "网站导航", "Site directory", "サイト案内", "사이트 안내", "แผนผังเว็บไซต์", "Danh mục trang", "Direktori situs")

fun dashboardTitle(language: String) =
    localized(language, "看板", "Dashboard", "ダッシュボード", "대시보드", "แดชบอร์ด", "Bảng tin", "Dasbor")

fun musicTitle(language: String) =
    localized(language, "音乐", "Music", "音楽", "음악", "เพลง", "Âm nhạc", "Musik")

fun aboutTitle(language: String) =
    localized(language, "关于", "About", "プロフィール", "소개", "เกี่ยวกับ", "Giới thiệu", "Tentang")

fun scanTitle(language: String) =
    localized(language, "扫一扫", "Scan", "スキャン", "스캔", "สแกน", "Quét mã", "Pindai")
