/*
 * Wraps another client and applies the settings of InterceptableNetworkClientProvider. onCreate
 * sees the client once, when it is made. For each request: a release URL is pointed at its
 * staging host when redirectToStaging is set, onRequest sees the request and may return another
 * one to send instead, the client waits startDelayMills, sends, and onResponse sees the result.
 */
package io.anyline2.reporting

import java.net.URI

class InterceptableNetworkClient(
    private val client: NetworkClientInterface,
    private val startDelayMills: Long,
) : NetworkClientInterface {

    init {
        InterceptableNetworkClientProvider.onCreate?.invoke(this)
    }

    override fun makeRequest(request: NetworkRequest): NetworkResultImplementation {
        if (InterceptableNetworkClientProvider.redirectToStaging) {
            request.url = toStaging(request.url)
        }
        val outgoing = InterceptableNetworkClientProvider.onRequest?.invoke(request) ?: request
        if (startDelayMills > 0) {
            Thread.sleep(startDelayMills)
        }
        val result = client.makeRequest(outgoing)
        InterceptableNetworkClientProvider.onResponse?.invoke(result)
        return result
    }

    private fun toStaging(url: String): String {
        val host = runCatching { URI(url).host }.getOrNull() ?: return url
        val stagingHost = stagingHosts[host] ?: return url
        return url.replaceFirst(host, stagingHost)
    }

    private companion object {
        // Release hosts and their staging hosts (the trainer's, as the SDK's trainer settings
        // name them).
        val stagingHosts = mapOf("trainer-api.sdk.example" to "trainer-api-staging.sdk.example")
    }
}
