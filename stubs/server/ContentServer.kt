/*
 * Stands in for the site's server (https://reading.example) in tests and local starts. It serves
 * the files under root (stubs/site) by request path on 127.0.0.1 at a free port: a path ending in
 * "/" gives its index.html, a missing file gives 404. Point the app at it with
 * System.setProperty("reading.origin", server.origin).
 */
package com.brabenor.reading.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress

class ContentServer(private val root: File = File("stubs/site")) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val origin: String = "http://127.0.0.1:${server.address.port}"

    fun start(): ContentServer {
        server.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.let { if (it.endsWith("/")) it + "index.html" else it }
        val base = root.canonicalFile
        val file = File(base, path).canonicalFile
        // Only GET of a file inside root is served; anything else is 404.
        if (exchange.requestMethod != "GET" || !file.isFile || !file.path.startsWith(base.path + File.separator)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = file.readBytes()
        exchange.responseHeaders.add("Content-Type", contentTypes[file.extension] ?: "application/octet-stream")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        val contentTypes = mapOf(
            "json" to "application/json; charset=utf-8",
            "html" to "text/html; charset=utf-8",
            "pdf" to "application/pdf",
            "png" to "image/png",
            "wav" to "audio/wav",
        )
    }
}
