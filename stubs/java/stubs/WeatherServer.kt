/*
 * Stand-in for the open-meteo forecast server, which can't be reached here: a loopback HTTP server
 * that answers /v1/forecast for the given latitude and longitude from its own small climate model
 * (temperature by latitude and hour of day, a weather code by place, UV by latitude and sun
 * height). Starting it points the "toodrive.weather.api" setting at it.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

class WeatherServer(private val hourOfDay: () -> Int = { java.time.LocalTime.now().hour }) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/v1/forecast") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val lat = query["latitude"]?.toDoubleOrNull()
            val lon = query["longitude"]?.toDoubleOrNull()
            val (status, body) = if (lat == null || lon == null) 400 to JSONObject().put("error", true).put("reason", "latitude and longitude are required")
                else 200 to forecast(lat, lon, query)
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("toodrive.weather.api", "http://${server.address.address.hostAddress}:${server.address.port}/v1/forecast")
    }

    private fun forecast(lat: Double, lon: Double, query: Map<String, String>): JSONObject {
        val hour = hourOfDay()
        val current = JSONObject()
        query["current"].orEmpty().split(',').filter { it.isNotEmpty() }.forEach { current.put(it, value(it, lat, lon, hour)) }
        val hourly = JSONObject()
        val hours = query["forecast_hours"]?.toIntOrNull() ?: 24
        query["hourly"].orEmpty().split(',').filter { it.isNotEmpty() }.forEach { field ->
            hourly.put(field, JSONArray((0 until hours).map { value(field, lat, lon, (hour + it) % 24) }))
        }
        return JSONObject().put("latitude", lat).put("longitude", lon).put("current", current).put("hourly", hourly)
    }

    private fun value(field: String, lat: Double, lon: Double, hour: Int): Number = when (field) {
        "temperature_2m" -> temperature(lat, hour)
        "weather_code" -> CODES[(abs(lat * 7 + lon * 3).roundToInt()) % CODES.size]
        "uv_index" -> uv(lat, hour)
        else -> 0
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("toodrive.weather.api")
    }

    companion object {
        private val CODES = intArrayOf(0, 1, 2, 3, 45, 61, 80, 95)

        /** Warm near the equator, cold near the poles, warmest at 15:00. */
        fun temperature(lat: Double, hour: Int): Double =
            ((30 - 0.5 * abs(lat) + 6 * sin(2 * PI * (hour - 9) / 24)) * 10).roundToInt() / 10.0

        /** Zero at night, highest at noon and near the equator. */
        fun uv(lat: Double, hour: Int): Double =
            (max(0.0, 11 * cos(lat * PI / 180) * sin(PI * (hour - 6) / 12)) * 10).roundToInt() / 10.0
    }
}
