// Stand-in for the SDK back end's config and public-IP endpoints (not served here): serves GET /config
// from the config file it is given and GET /public-ip with the caller's address, on 127.0.0.1; the SDK
// finds it through its API secrets' apiEndpoint and the config's public-IP endpoint.
package backend

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class SdkBackendServer(private val configFile: File) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to give the SDK as its apiEndpoint. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): SdkBackendServer {
        server.createContext("/config") { exchange ->
            exchange.use {
                if (!configFile.isFile) {
                    it.sendResponseHeaders(404, -1)
                } else {
                    val body = configFile.readBytes()
                    it.responseHeaders.add("Content-Type", "application/json")
                    it.sendResponseHeaders(200, body.size.toLong())
                    it.responseBody.write(body)
                }
            }
        }
        server.createContext("/public-ip") { exchange ->
            exchange.use {
                val body = it.remoteAddress.address.hostAddress.toByteArray()
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.write(body)
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
