/*
 * Whether a network with internet access is up, as NetworkStateWatcher reports it.
 */
package io.anyline2.reporting

enum class ConnectionState {
    On,
    Off
}
