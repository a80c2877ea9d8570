package com.brabenor.reading

/** One playlist track; url is a path on the content server, such as /media/<file>. */
data class MusicTrack(val title: String, val url: String)
