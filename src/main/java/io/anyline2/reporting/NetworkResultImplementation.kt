/*
 * Carries a request's status, raw response bytes and HTTP status code, which defaults to 0.
 */
package io.anyline2.reporting

import io.anyline2.core.NetworkResult
import io.anyline2.core.NetworkStatus

class NetworkResultImplementation(
    override val status: NetworkStatus,
    override val data: ByteArray,
    override val statusCode: Int = 0
): NetworkResult(status, data, statusCode)
