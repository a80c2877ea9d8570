package com.brabenor.reading

import android.content.Context
import android.content.Intent

/** Opens the system share sheet with the title and the link. */
internal fun shareReaderLink(context: Context, title: String, url: String, language: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title)
        .putExtra(Intent.EXTRA_TEXT, "$title\n$url")
    context.startActivity(Intent.createChooser(send, shareText(language)))
}
