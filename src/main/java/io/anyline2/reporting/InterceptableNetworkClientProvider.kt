/*
 * Holds object-wide settings for the network clients it creates: a start delay, a staging switch,
 * and hooks for client creation, requests and responses. Each provideNetworkClient call wraps a
 * new DefaultNetworkClient and reads startDelayMills at that moment, so a change affects only
 * clients created afterwards. reset restores every setting.
 */
package io.anyline2.reporting

import io.anyline2.di.reporting.NetworkClientProvider

object InterceptableNetworkClientProvider: NetworkClientProvider {
    /**
     * Adds simulation for real world performance. Time diff mills to simulate duration of network request.
     */
    var startDelayMills = 0L
    /**
     * Adds redirection for release urls to pre-release or staging URLs.
     */
    var redirectToStaging = true
    /**
     * Provides access to the interceptable network client, so an interceptor can be added.
     */
    var onCreate: ((InterceptableNetworkClient) -> Unit)? = null
    /**
     * Provides access to be able to see request which is sent out and modify it by copying or creating a new one.
     */
    var onRequest: ((request: NetworkRequest) -> NetworkRequest)? = null
    /**
     * Provides access to be able to see response or error for a request.
     */
    var onResponse: ((result: NetworkResultImplementation) -> Unit)? = null

    /**
     * Creating network client
     */
    override fun provideNetworkClient(): NetworkClientInterface {
        return InterceptableNetworkClient(
            DefaultNetworkClient(),
            startDelayMills = startDelayMills
        )
    }

    /**
     * Resets all settings to their defaults.
     */
    fun reset() {
        // These values match the initial ones above, so after reset the object behaves as if
        // freshly loaded.
        redirectToStaging = true
        startDelayMills = 0L
        onCreate = null
        onRequest = null
        onResponse = null
    }
}
