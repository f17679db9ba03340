/*
 * A Ktor bearer authentication provider for one request's credentials: every request it is
 * installed for carries "Authorization: Bearer <accessToken>", sent without waiting for a 401.
 */
package io.anyline2.reporting

import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.AuthScheme
import io.ktor.http.auth.HttpAuthHeader

internal class BearerAuthProvider(
    private val authentication: NetworkRequest.BearerAuthentication,
) : AuthProvider {

    @Deprecated("Please use sendWithoutRequest function instead")
    override val sendWithoutRequest: Boolean = true

    override fun sendWithoutRequest(request: HttpRequestBuilder): Boolean = true

    override fun isApplicable(auth: HttpAuthHeader): Boolean =
        auth.authScheme.equals(AuthScheme.Bearer, ignoreCase = true)

    override suspend fun addRequestHeaders(request: HttpRequestBuilder, authHeader: HttpAuthHeader?) {
        request.headers[HttpHeaders.Authorization] =
            NetworkRequest.BearerAuthentication.BearerPrefix + authentication.accessToken
    }
}
