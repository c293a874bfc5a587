// Stand-in for the SDK back end's config, public-IP and data endpoints (not served here): serves GET /config
// from the config file it is given and GET /public-ip with the caller's address, and keeps each body posted to
// /data (the tasks' results), on 127.0.0.1, over TLS when given a context; the SDK finds it through its API
// secrets' apiEndpoint, the config's public-IP endpoint and the tasks' data endpoint.
package backend

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext

class SdkBackendServer(private val configFile: File, tls: SSLContext? = null) {

    private val address = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)
    private val server = if (tls == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }

    /** The bodies posted to /data, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** The base URL to give the SDK as its apiEndpoint. */
    val url: String get() = "${if (server is HttpsServer) "https" else "http"}://127.0.0.1:${server.address.port}"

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
        server.createContext("/data") { exchange ->
            exchange.use {
                received.add(it.requestBody.readBytes().decodeToString())
                it.sendResponseHeaders(200, -1)
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
