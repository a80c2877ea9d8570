package com.brabenor.reading

/** Language code to its own name, in the order of the seven texts of UiText. */
val supportedLanguages: Map<String, String> = linkedMapOf(
    "zh" to "中文",
    "en" to "English",
    "ja" to "日本語",
    "ko" to "한국어",
    "th" to "ไทย",
    "vi" to "Tiếng Việt",
    "id" to "Bahasa Indonesia",
)
