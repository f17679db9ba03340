/*
 * Turns the core NetworkInterface GET and POST calls into NetworkRequest objects and runs them all
 * through performRequest. That method fills in headers, derives bearer authentication from an
 * Authorization header and adds default POST headers. It then hands the request to a client from
 * NetworkClientProvider.Factory and returns that client's result, logging both ends when debugLog
 * is set.
 */
package io.anyline2.reporting

import android.util.Log

import io.anyline2.core.NetworkInterface
import io.anyline2.core.NetworkResult
import io.anyline2.core.NetworkStatus
import io.anyline2.core.UnorderedMapStringString
import io.anyline2.di.reporting.NetworkClientProvider

class NetworkImplementation: NetworkInterface() {

    internal var timeoutMills = defaultTimeoutMills
    internal var startDelayMills = defaultStartDelayMills
    /**
     * When true, performRequest logs each request and its outcome to Logcat.
     */
    internal var debugLog = defaultDebugLog

    companion object {
        const val defaultTimeoutMills = 30000L
        const val defaultStartDelayMills = 0L
        const val defaultDebugLog = false

        internal val defaultPostHeaders = mapOf(
            "Content-Type" to "application/json",
            "Accept-Encoding" to "utf-8"
        )
    }

    override fun get(
        url: String,
        headers: UnorderedMapStringString
    ): NetworkResult {
        return performRequest(NetworkRequest.Get(
            url = url,
            headers = headers
        ))
    }

    /**
     * Null headers are allowed here because performRequest replaces them with an empty mutable
     * map.
     */
    override fun get(url: String): NetworkResult {
        return performRequest(NetworkRequest.Get(
            url = url,
            headers = null
        ))
    }

    override fun post(
        url: String,
        payload: String,
        headers: UnorderedMapStringString
    ): NetworkResult {
        return performRequest(NetworkRequest.Post(
            url = url,
            payload = payload,
            headers = headers
        ))
    }

    override fun post(url: String, payload: String): NetworkResult {
        return performRequest(NetworkRequest.Post(
            url = url,
            payload = payload,
            headers = null
        ))
    }

    fun request(networkRequest: NetworkRequest): NetworkResultImplementation {
        return performRequest(networkRequest)
    }

    private fun performRequest(request: NetworkRequest): NetworkResultImplementation {
        if(debugLog) {
            Log.d("NetworkImplementation", "request: $request")
        }
        // A mutable map must exist because the steps below write into headers, including the POST
        // defaults.
        if (request.headers == null) {
            request.headers = mutableMapOf()
        }
        val headers = request.headers
        // The key lookup is case-sensitive, but the Bearer prefix check ignores case. For example,
        // "bearer abc123" yields the token "abc123", because substring(BearerPrefix.length) drops
        // the seven characters of "Bearer ".
        if (headers != null && headers.containsKey("Authorization")) {
            val authHeader = headers["Authorization"]
            if (authHeader?.startsWith(NetworkRequest.BearerAuthentication.BearerPrefix, ignoreCase = true) == true) {
                val token = authHeader.substring(NetworkRequest.BearerAuthentication.BearerPrefix.length)
                // The same token fills both accessToken and refreshToken.
                request.bearerAuthentication =
                    NetworkRequest.BearerAuthentication(
                        accessToken = token,
                        refreshToken = token
                    )
            }
        }

        if (request is NetworkRequest.Post) {
            if(headers != null) {
                // Defaults never override a value the caller set: a POST that already carries its
                // own Content-Type keeps it, and only missing keys are added. The caller's map is
                // changed in place.
                defaultPostHeaders.forEach { (key, value) ->
                    if (headers.containsKey(key).not()) {
                        headers[key] = value
                    }
                }
            }
        }

        // provideNetworkClient is called on every request, so provider settings are read per call.
        val response = NetworkClientProvider.Factory.getInstance()
            .provideNetworkClient()
            .makeRequest(
                request = request
            )
        if(debugLog) {
            when (response.status) {
                // decodeToString reads the body as UTF-8.
                NetworkStatus.Success -> Log.d("NetworkImplementation", "response: ${response.data.decodeToString()}")
                NetworkStatus.Failure -> Log.e("NetworkImplementation", "response: ${response.status}")

            }
        }
        return response
    }
}
