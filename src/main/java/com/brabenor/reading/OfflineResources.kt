package com.brabenor.reading

/** The files of an entry that can be saved offline: its attachments and the image or link blocks that point at a publication file. */
fun Entry.offlineResources(): List<OfflineResource> =
    (
        attachments.map { OfflineResource(it.url, it.title) } +
            blocks.filter { (it.type == "image" || it.type == "link") && isPublicationFile(it.url) }
                .map { OfflineResource(it.url, it.text.ifBlank { it.description }.ifBlank { it.url.substringAfterLast('/') }) }
        ).distinctBy { it.url }
