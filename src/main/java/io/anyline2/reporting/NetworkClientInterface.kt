/*
 * Sends one NetworkRequest and returns its result; a failed request is a result, not a throw.
 */
package io.anyline2.reporting

interface NetworkClientInterface {
    fun makeRequest(request: NetworkRequest): NetworkResultImplementation
}
