/*
 * Gives the core a network interface: each call makes a new NetworkImplementation with default
 * settings. withNetworkInterface runs a block with one and returns the block's result.
 */
package io.anyline2.di.reporting

import io.anyline2.reporting.NetworkImplementation

object NetworkInterfaceProvider {

    fun provideNetworkInterface(): NetworkImplementation = NetworkImplementation()

    fun <T> withNetworkInterface(block: (NetworkImplementation) -> T): T =
        block(provideNetworkInterface())
}
