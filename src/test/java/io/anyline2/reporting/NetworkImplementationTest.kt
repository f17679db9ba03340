/*
 * Tests NetworkImplementation's GET and POST against a loopback HttpServer that records each
 * request and answers with the method and body, so both results and recorded requests can be
 * checked. Header defaults, bearer casing, failure results, and the
 * InterceptableNetworkClientProvider hooks and start delay are covered. The provider is reset
 * after each test so hooks set in one test don't reach the next.
 */
package io.anyline2.reporting

import com.sun.net.httpserver.HttpServer
import io.anyline2.core.NetworkStatus
import io.anyline2.core.UnorderedMapStringString
import io.anyline2.di.reporting.NetworkInterfaceProvider
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class NetworkImplementationTest {

    private class Seen(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Appended by the server's handler threads under a lock on the list itself.
     */
    private val seen = mutableListOf<Seen>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            synchronized(seen) {
                // HttpServer stores header names with only the first letter capitalised, which is
                // why lookups below use keys such as X-id; repeated values are joined by commas.
                seen += Seen(exchange.requestMethod, exchange.requestURI.path,
                    exchange.requestHeaders.mapValues { it.value.joinToString(",") }, body)
            }
            // Echoing 'METHOD:body' lets a test check what was sent from the result data alone.
            val answer = "${exchange.requestMethod}:$body".toByteArray()
            // /missing answers 404 with the same echo body.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        InterceptableNetworkClientProvider.reset()
        server.stop(0)
    }

    /**
     * Builds the core's string map from pairs.
     */
    private fun headers(vararg pairs: Pair<String, String>) = UnorderedMapStringString().apply { putAll(pairs) }

    @Test
    fun getAndPostReachTheServerWithAndWithoutHeaders() {
        // withNetworkInterface hands a network to the block and returns the block's value, here
        // the four results.
        val results = NetworkInterfaceProvider.withNetworkInterface { network ->
            listOf(
                network.get("$base/a"),
                network.get("$base/b", headers("X-Id" to "7")),
                network.post("$base/c", """{"n":1}"""),
                network.post("$base/d", "p", headers("X-Id" to "8", "Authorization" to "Bearer tok")),
            )
        }
        results.forEach { assertEquals(NetworkStatus.Success, it.status); assertEquals(200, it.statusCode) }
        assertArrayEquals("POST:{\"n\":1}".toByteArray(), results[2].data)
        assertEquals(listOf("GET /a", "GET /b", "POST /c", "POST /d"), seen.map { "${it.method} ${it.path}" })
        assertEquals("7", seen[1].headers["X-id"])
        // A POST without headers gets a JSON content type and utf-8 accept encoding, while the GET
        // at index 0 gets no content type.
        assertEquals("application/json", seen[2].headers["Content-type"])
        assertEquals("utf-8", seen[2].headers["Accept-encoding"])
        assertEquals("8", seen[3].headers["X-id"])
        assertEquals("Bearer tok", seen[3].headers["Authorization"])
        assertNull(seen[0].headers["Content-type"])
    }

    @Test
    fun bearerHeaderInAnyCaseIsSentAsBearerAuth() {
        NetworkImplementation().get("$base/a", headers("Authorization" to "bearer abc123"))
        assertEquals("Bearer abc123", seen.single().headers["Authorization"])
    }

    @Test
    fun postKeepsTheCallersContentType() {
        NetworkImplementation().post("$base/a", "x", headers("Content-Type" to "text/plain"))
        // substringBefore drops any charset parameter added after the caller's type.
        assertEquals("text/plain", seen.single().headers["Content-type"]?.substringBefore(';'))
    }

    @Test
    fun notFoundAndRefusedConnectionComeBackAsFailures() {
        val missing = NetworkImplementation().get("$base/missing")
        assertEquals(NetworkStatus.Failure, missing.status)
        assertEquals(404, missing.statusCode)
        // The 404 body is still delivered.
        assertArrayEquals("GET:".toByteArray(), missing.data)

        // Binding port 0 and closing it at once leaves a port with no listener, so the POST is
        // refused and comes back with status code 0 and no data.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val refused = NetworkImplementation().post("http://127.0.0.1:$closedPort/a", "x")
        assertEquals(NetworkStatus.Failure, refused.status)
        assertEquals(0, refused.statusCode)
        assertEquals(0, refused.data.size)
    }

    @Test
    fun providerHooksSeeAndReplaceTheRequest() {
        val created = mutableListOf<InterceptableNetworkClient>()
        var requestedUrl: String? = null
        var response: NetworkResultImplementation? = null
        InterceptableNetworkClientProvider.onCreate = { created += it }
        // The hook sees the request and returns the one actually sent, here a POST to the local
        // server.
        InterceptableNetworkClientProvider.onRequest = {
            requestedUrl = it.url
            NetworkRequest.Post("$base/replaced", it.headers, "swapped")
        }
        InterceptableNetworkClientProvider.onResponse = { response = it }

        val result = NetworkImplementation().get("https://trainer-api.sdk.example/v1/assets")

        assertEquals(1, created.size)
        // The hook sees the host already rewritten to its staging form.
        assertEquals("https://trainer-api-staging.sdk.example/v1/assets", requestedUrl)
        assertEquals("POST /replaced swapped", seen.single().let { "${it.method} ${it.path} ${it.body}" })
        // onResponse receives the same object the call returns.
        assertSame(result, response)
    }

    @Test
    fun startDelayHoldsTheRequestBack() {
        InterceptableNetworkClientProvider.startDelayMills = 400
        val started = System.nanoTime()
        NetworkImplementation().get("$base/a")
        // The nanoTime difference is converted to milliseconds; the request is held back for at
        // least the 400 ms set above.
        assertTrue((System.nanoTime() - started) / 1_000_000 >= 400)
        assertEquals(1, seen.size)
    }
}
