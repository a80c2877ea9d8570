package com.brabenor.reading

import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

private const val origin = "https://books.example"

private const val maxPack = 32 * 1024 * 1024

/**
 * Lowercase alphanumeric runs joined by single hyphens; no leading, trailing or doubled hyphen.
 */
private val slug = Regex("[a-z0-9]+(?:-[a-z0-9]+)*")

private val sha = Regex("[0-9a-f]{64}")

private fun digest(data: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

private fun JSONArray.rows(): List<JSONObject> =
    List(length()) { getJSONObject(it) }

fun atomicWrite(target: File, data: ByteArray) {
    target.parentFile?.mkdirs()
    val file = AtomicFile(target)
    val stream = file.startWrite()
    try {
        stream.write(data)
        file.finishWrite(stream)
    } catch (error: Exception) {
        // Discards the partial write, so an existing target file stays unchanged.
        file.failWrite(stream)
        throw error
    }
}

private fun JSONArray?.orEmpty(): JSONArray = this ?: JSONArray()
