/*
 * Serves as a Ktor client configuration block: it adds the Auth plugin with one bearer provider
 * built from the request's credentials, or changes nothing.
 */
package io.anyline2.reporting

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.auth.Auth

// Client setup that installs bearer authentication only when the request carries it.
internal class BearerAuthConfigurer(
    private val request: NetworkRequest,
) : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        val auth = request.bearerAuthentication ?: return
        config.install(Auth) {
            // The provider is built from the non-null value captured above, so it never sees
            // missing credentials.
            providers.add(BearerAuthProvider(auth))
        }
    }
}
