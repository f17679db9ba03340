/*
 * Stand-in for the native core's network interface (io.anyline2.core.NetworkInterface, a native
 * library nobody serves). The core does no networking itself: it calls these GET and POST
 * overloads on the implementation the SDK hands it.
 */
package io.anyline2.core

abstract class NetworkInterface {
    abstract fun get(url: String, headers: UnorderedMapStringString): NetworkResult
    abstract fun get(url: String): NetworkResult
    abstract fun post(url: String, payload: String, headers: UnorderedMapStringString): NetworkResult
    abstract fun post(url: String, payload: String): NetworkResult
}
