/*
 * Stand-in for the Garmevia settings server, which can't be had here. It serves each mini app's
 * stored settings from <dir>/<appId>.json at GET /miniapps/<appId>/settings; an unknown app id
 * answers 404. It listens on 127.0.0.1 only, on a free port.
 */
package com.garmevia.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class SettingsServer(private val dir: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to give Config.Builder.setSettingsUrl. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/miniapps/") { exchange ->
            val parts = exchange.requestURI.path.split("/")
            val file = if (parts.size == 4 && parts[3] == "settings" && parts[2].matches(Regex("[\\w.-]+"))) {
                File(dir, parts[2] + ".json").takeIf { it.isFile }
            } else null
            val body = (file?.readText() ?: "No such mini app").toByteArray()
            exchange.responseHeaders.add("Content-Type", if (file != null) "application/json" else "text/plain")
            exchange.sendResponseHeaders(if (file != null) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
