package com.brabenor.reading

/**
 * Picks the text for a language code; the seven texts come in the order zh, en, ja, ko, th, vi,
 * id. An unknown code gets the Chinese text, the app's default language (as in
 * androidDownloadPage and Catalog.entriesFor).
 */
fun localized(language: String, zh: String, en: String, ja: String, ko: String, th: String, vi: String, id: String): String =
    when (language) {
        "en" -> en
        "ja" -> ja
        "ko" -> ko
        "th" -> th
        "vi" -> vi
        "id" -> id
        else -> zh
    }
