/*
 * Checks that NetworkStateWatcher reports its initial state, then On while any network is
 * available and Off once all are lost. It registers a ConnectivityManager callback only when
 * ACCESS_NETWORK_STATE is granted, and reset removes that callback.
 */
package io.anyline2.reporting

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkStateWatcherTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Test
    fun reportsOnWhileAnyNetworkIsUpAndOffWhenAllAreLost() {
        // A normal permission: a device grants it at install from the manifest.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val states = mutableListOf<ConnectionState>()
        // A null initial state is first reported as Off.
        val watcher = NetworkStateWatcher(context, { states += it }, null)
        val callback = connectivity.networkCallbacks.single()
        val wifi = ShadowNetwork.newInstance(1)
        val cell = ShadowNetwork.newInstance(2)

        // Trace: Off at start, On for wifi, On for cell, still On after wifi is lost because cell
        // remains, then Off after cell is lost.
        callback.onAvailable(wifi)
        callback.onAvailable(cell)
        callback.onLost(wifi)
        callback.onLost(cell)
        watcher.reset()

        assertEquals(listOf(ConnectionState.Off, ConnectionState.On, ConnectionState.On, ConnectionState.On, ConnectionState.Off), states)
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }

    @Test
    fun withoutNetworkStatePermissionReportsOnlyTheInitialState() {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val states = mutableListOf<ConnectionState>()
        // With the permission denied, no callback is registered; the given On is reported, and
        // calling onLost directly reports On again.
        NetworkStateWatcher(context, { states += it }, ConnectionState.On).onLost(ShadowNetwork.newInstance(1))

        assertEquals(listOf(ConnectionState.On, ConnectionState.On), states)
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }
}
