/*
 * Watches the device's connection once the SDK is initialized, so that the SDK knows whether it
 * can send what it has cached; reset stops watching.
 */
package io.anyline2

import android.content.Context
import io.anyline2.reporting.ConnectionState
import io.anyline2.reporting.NetworkStateWatcher

object MonitoringManager {

    private var networkStateWatcher: NetworkStateWatcher? = null

    @Volatile
    var connectionState: ConnectionState? = null
        private set

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        networkStateWatcher?.reset()
        networkStateWatcher = NetworkStateWatcher(context, { connectionState = it }, ConnectionState.Off)
    }

    @JvmStatic
    @Synchronized
    fun reset() {
        networkStateWatcher?.reset()
        networkStateWatcher = null
        connectionState = null
    }
}
