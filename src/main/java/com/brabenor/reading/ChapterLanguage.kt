package com.brabenor.reading

/** The display name of the chapter's language, or "" when it is the UI language or unknown. */
internal fun chapterLanguage(readingLocale: String, language: String): String =
    if (readingLocale == language) "" else supportedLanguages[readingLocale].orEmpty()
