/*
 * Stand-in for the native core's network result (io.anyline2.core.NetworkResult, a native library
 * nobody serves): the status of a request, the response body bytes and the HTTP status code.
 */
package io.anyline2.core

open class NetworkResult(
    open val status: NetworkStatus,
    open val data: ByteArray,
    open val statusCode: Int
)
