package com.brabenor.reading

/**
 * The label of a catalog section name ("all" included); an unknown name is shown as it is.
 */
internal fun sectionLabel(section: String, language: String): String =
    when (section) {
        "all" -> UiText.ALL
        "journal" -> UiText.THINK_TANK
        "papers" -> UiText.PAPERS
        "books" -> UiText.BOOKS
        "blog" -> UiText.UPDATES
        "skills" -> UiText.SKILLS
        "meditation" -> UiText.MEDITATION
        else -> null
    }?.inLanguage(language) ?: section
