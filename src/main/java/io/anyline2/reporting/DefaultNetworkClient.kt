/*
 * Sends a NetworkRequest over HTTP with a Ktor client (CIO engine) made for that request alone, so
 * BearerAuthConfigurer can install bearer authentication from the request's credentials. The call
 * blocks until the response is read. A 2xx answer is a Success, any other answer a Failure; both
 * carry the body bytes and the HTTP code. A request that gets no answer (bad URL, refused or lost
 * connection, timeout) is a Failure with no data and code 0.
 */
package io.anyline2.reporting

import io.anyline2.core.NetworkStatus
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.runBlocking

class DefaultNetworkClient : NetworkClientInterface {

    override fun makeRequest(request: NetworkRequest): NetworkResultImplementation = runBlocking {
        try {
            HttpClient(CIO, BearerAuthConfigurer(request)).use { client ->
                val response = client.request(request.url) {
                    method = HttpMethod.parse(request.method)
                    request.headers?.forEach { (key, value) -> headers.append(key, value) }
                    request.payload?.let { setBody(it) }
                }
                NetworkResultImplementation(
                    status = if (response.status.isSuccess()) NetworkStatus.Success else NetworkStatus.Failure,
                    data = response.body<ByteArray>(),
                    statusCode = response.status.value
                )
            }
        } catch (e: Exception) {
            NetworkResultImplementation(status = NetworkStatus.Failure, data = ByteArray(0))
        }
    }
}
