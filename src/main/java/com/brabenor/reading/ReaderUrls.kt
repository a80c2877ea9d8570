package com.brabenor.reading

import java.net.URI

private const val site = "https://reading.example"

private val cleanPath = Regex("(/[A-Za-z0-9._~%+-]+)+/?")

private val publicationTypes = setOf("pdf", "epub", "mobi", "zip")

/** The URI of an absolute URL on the official site or on the content origin setting, else null. */
internal fun readerSiteUri(url: String): URI? =
    runCatching { URI(url) }.getOrNull()?.takeIf { uri ->
        uri.rawPath != null && "${uri.scheme}://${uri.rawAuthority}".let { it == site || it == contentOrigin(site) }
    }

/**
 * A public file on the official site: no query or fragment, and a path without empty, "." or ".."
 * segments (also when percent-encoded). Anything else gives null.
 */
fun publicFileUrl(url: String): URI? =
    readerSiteUri(url)?.takeIf { uri ->
        uri.rawQuery == null &&
            uri.rawFragment == null &&
            uri.rawPath.matches(cleanPath) &&
            uri.path.split('/').none { it == "." || it == ".." }
    }

/** A site path ("/...") from the site's JSON as its public URL on the official site; any other URL as it is. */
internal fun publicSiteUrl(url: String): String = if (url.startsWith("/")) site + url else url

/** A link to the reader website, which can be copied or opened in a browser. */
fun isReaderWebUrl(url: String): Boolean = readerSiteUri(url) != null

/** A downloadable publication (PDF, EPUB, MOBI or ZIP), judged by the file name in the path. */
fun isPublicationFile(url: String): Boolean =
    url.substringBefore('#').substringBefore('?').substringAfterLast('/')
        .substringAfterLast('.', "").lowercase() in publicationTypes
