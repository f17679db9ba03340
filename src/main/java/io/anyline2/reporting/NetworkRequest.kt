/*
 * Models an outgoing HTTP request as a sealed hierarchy of Get and Post, each of which fixes its
 * method string. url, headers and payload stay mutable so later steps can fill them in.
 * bearerAuthentication starts null and is set outside the constructor.
 */
package io.anyline2.reporting

sealed class NetworkRequest(
    var method: String,
    var url: String,
    var headers: MutableMap<String, String>? = null,
    var payload: String? = null
) {
    var bearerAuthentication: BearerAuthentication? = null

    /**
     * Prints method, url and payload only; headers and bearerAuthentication are left out of the
     * text.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(NetworkRequest::class.java.name).append('@')
            .append(Integer.toHexString(System.identityHashCode(this))).append('[')
        sb.append("method=").append(method).append(',')
            .append("url=").append(url).append(',')
            .append("payload=").append(payload).append(']')
        return sb.toString()
    }

    data class BearerAuthentication(
        val accessToken: String,
        val refreshToken: String
    ) {
        companion object {
            const val BearerPrefix = "Bearer "
        }
    }

    class Get(
        url: String,
        headers: MutableMap<String, String>? = null,
        payload: String? = null
    ): NetworkRequest(
        method =  "GET",
        url = url,
        headers = headers,
        payload = payload
    )

    class Post(
        url: String,
        headers: MutableMap<String, String>? = null,
        payload: String? = null
    ): NetworkRequest(
        method =  "POST",
        url = url,
        headers = headers,
        payload = payload
    )
}
