// Stand-in for the streaming service's API: a small working replacement on the JDK's HTTP
// server, for tests and the start command. It is not the real service. State is in memory,
// seeded from stubs/seed.json; every answer is computed from that state.
package com.jaltelor.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class HttpError(val status: Int, message: String) : Exception(message)

val StandInJson = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

/** One request: path parameters, query, body and the caller's account. */
class Call(val standIn: StandIn, val exchange: HttpExchange, val params: Map<String, String>) {
    val state: State get() = standIn.state
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decode() to it.substringAfter('=', "").decode() }
    val bodyBytes: ByteArray by lazy { exchange.requestBody.readBytes() }
    val bodyText: String get() = bodyBytes.decodeToString()
    inline fun <reified T> body(): T = runCatching { StandInJson.decodeFromString<T>(bodyText) }
        .getOrElse { throw HttpError(400, "The request body is not valid.") }

    val token: String? get() = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    /** The signed-in account; 401 without a valid access token. */
    val user: User get() = state.userForAccess(token) ?: throw HttpError(401, "Sign in to continue.")
    val admin: User get() = user.also { if (it.role != "admin") throw HttpError(403, "Admins only.") }
    val userOrNull: User? get() = state.userForAccess(token)

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")
}

inline fun <reified T> json(value: T): JsonElement = StandInJson.encodeToJsonElement(value)

class StandIn {
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: Call.() -> Any?)

    private val routes = mutableListOf<Route>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val state = State.seed(java.io.File("stubs/seed.json").readText())
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"
    /** While set, every request is dropped unanswered, as when the server can't be reached. */
    @Volatile var unreachable = false

    init {
        authRoutes()
        catalogueRoutes()
        commerceRoutes()
        premiereRoutes()
        accountRoutes()
        adminRoutes()
        server.executor = Executors.newFixedThreadPool(4)
        server.createContext("/") { ex -> handle(ex) }
    }

    /** [path] like "v1/titles/{id}"; the handler returns a JsonElement, a ByteArray or null. */
    fun route(method: String, path: String, handler: Call.() -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, pattern, names, handler)
    }

    /** Every line it has logged, for a test that looks for a request. */
    val logged: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun log(line: String) = println("[stand-in] $line").also { logged += line }

    fun start(): StandIn = apply {
        server.start()
        log("serving on $baseUrl")
    }

    private fun handle(ex: HttpExchange) {
        if (unreachable) return ex.close()
        val path = ex.requestURI.rawPath
        val (status, body, type) = try {
            val match = routes.firstNotNullOfOrNull { r ->
                if (r.method != ex.requestMethod) null
                else r.pattern.matchEntire(path)?.let { m -> r to r.names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap() }
            } ?: throw HttpError(404, "Not found.")
            val result = synchronized(state) { match.first.handler(Call(this, ex, match.second)) }
            when (result) {
                null, Unit -> Triple(204, ByteArray(0), "application/json")
                is ByteArray -> Triple(200, result, if (path.endsWith(".png")) "image/png" else "audio/wav")
                else -> Triple(200, result.toString().toByteArray(), "application/json")
            }
        } catch (e: HttpError) {
            Triple(e.status, """{"message":${json(e.message ?: "")}}""".toByteArray(), "application/json")
        } catch (e: Exception) {
            e.printStackTrace()
            Triple(500, """{"message":"The stand-in failed: ${e.javaClass.simpleName}"}""".toByteArray(), "application/json")
        }
        log("${ex.requestMethod} $path -> $status")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (status == 204) -1 else body.size.toLong())
        if (status != 204) ex.responseBody.use { it.write(body) } else ex.close()
    }

    companion object {
        /** One running stand-in per JVM; the app is pointed at it through its setting. */
        val shared: StandIn by lazy {
            StandIn().start().also { System.setProperty("jaltelor.apiBaseUrl", it.baseUrl) }
        }
    }
}
