/*
 * Makes the network client that NetworkImplementation sends each request with. Factory gives the
 * provider the SDK uses, InterceptableNetworkClientProvider.
 */
package io.anyline2.di.reporting

import io.anyline2.reporting.InterceptableNetworkClientProvider
import io.anyline2.reporting.NetworkClientInterface

interface NetworkClientProvider {

    fun provideNetworkClient(): NetworkClientInterface

    object Factory {
        @JvmStatic
        fun getInstance(): NetworkClientProvider = InterceptableNetworkClientProvider
    }
}
