package com.brabenor.reading

import java.util.Locale

/** A byte count as whole kilobytes below 1 MB ("820 KB"), else megabytes with one decimal ("12.4 MB"). */
internal fun bookSizeText(bytes: Long): String =
    if (bytes < 1024 * 1024) "${(bytes + 1023) / 1024} KB" else String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)
