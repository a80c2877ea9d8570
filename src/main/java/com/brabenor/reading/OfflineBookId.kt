package com.brabenor.reading

/** The id of the book the entry stands for, or null. */
fun offlineBookId(entry: Entry): String? = entry.book
