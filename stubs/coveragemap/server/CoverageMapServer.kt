// Stand-in for the coverage map back end (not served here): cities, operator networks and
// coverage tiles computed from a small data file, on 127.0.0.1. Started by main() (see README) it
// listens on [CoverageMapServer.PORT], where the app's coverage_map_url resource points.
package coveragemap.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.sinh

/**
 * Serves GET /cities, GET /networks?top&right&bottom&left&types&operators and
 * GET /tiles/{z}/{x}/{y}?types&operator from [data]: {"cities": [{name, country, lat, lng}],
 * "operators": [{id, name, coverage: [{type, top, right, bottom, left}]}]}.
 */
class CoverageMapServer(data: InputStream, port: Int = 0) : AutoCloseable {

    private val data = JSONObject(data.bufferedReader().readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/cities") { reply(it, this.data.getJSONArray("cities").toString().toByteArray()) }
        server.createContext("/networks") { networks(it) }
        server.createContext("/tiles/") { tile(it) }
        server.start()
    }

    private fun networks(exchange: HttpExchange) {
        val query = query(exchange)
        val area = doubleArrayOf(query.num("top"), query.num("right"), query.num("bottom"), query.num("left"))
        val types = query.list("types")
        val found = JSONArray()
        operators().filter { areas(it, types).any { a -> overlaps(a, area) } }
            .forEach { found.put(JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))) }
        reply(exchange, found.toString().toByteArray())
    }

    private fun tile(exchange: HttpExchange) {
        val (z, x, y) = exchange.requestURI.path.removePrefix("/tiles/").split("/").map { it.toInt() }
        val query = query(exchange)
        val operator = query["operator"]?.toInt() ?: 0
        val n = (1 shl z).toDouble()
        val tileArea = doubleArrayOf(lat(y, n), (x + 1) / n * 360 - 180, lat(y + 1, n), x / n * 360 - 180)
        val covered = operators().filter { operator == 0 || it.getInt("id") == operator }
            .flatMap { areas(it, query.list("types")) }
            .filter { overlaps(it, tileArea) }
            .map { it.getString("type") }
        if (covered.isEmpty()) {
            reply(exchange, null)
            return
        }
        // The best generation present colours the tile.
        val color = when {
            "5G" in covered -> Color(0, 160, 80, 120)
            "4G" in covered -> Color(240, 200, 0, 120)
            else -> Color(220, 60, 40, 120)
        }
        val image = BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, TILE_SIZE, TILE_SIZE); dispose() }
        val png = ByteArrayOutputStream()
        ImageIO.write(image, "png", png)
        reply(exchange, png.toByteArray())
    }

    private fun operators() = data.getJSONArray("operators").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun areas(operator: JSONObject, types: List<String>) =
        operator.getJSONArray("coverage").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .filter { it.getString("type") in types }

    /** [area] is top, right, bottom, left. */
    private fun overlaps(a: JSONObject, area: DoubleArray) =
        a.getDouble("bottom") <= area[0] && a.getDouble("top") >= area[2] &&
            a.getDouble("left") <= area[1] && a.getDouble("right") >= area[3]

    private fun lat(y: Int, n: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * y / n))))

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun Map<String, String>.num(key: String) = getValue(key).toDouble()

    private fun Map<String, String>.list(key: String) = this[key].orEmpty().split(",").filter { it.isNotEmpty() }

    private fun reply(exchange: HttpExchange, body: ByteArray?) {
        exchange.responseHeaders.add("Content-Type", if (body == null) "text/plain" else "application/octet-stream")
        exchange.sendResponseHeaders(if (body == null) 204 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    override fun close() = server.stop(0)

    companion object {
        private const val TILE_SIZE = 256

        /** The port of the app's coverage_map_url resource. */
        const val PORT = 8571
    }
}

/** Serves the data file args[0] on [CoverageMapServer.PORT] until stopped. */
fun main(args: Array<String>) {
    println("Coverage map back end: " + CoverageMapServer(java.io.File(args[0]).inputStream(), CoverageMapServer.PORT).baseUrl)
}
