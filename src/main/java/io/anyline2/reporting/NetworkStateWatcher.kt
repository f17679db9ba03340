/*
 * Reports through onConnectionStateChange whether any internet-capable Wi-Fi or cellular network
 * is up. The constructor registers the callback with ConnectivityManager only when
 * ACCESS_NETWORK_STATE is granted, and a non-null activeNetworks marks that registration.
 * onAvailable and onLost keep a list of network names and report the new state after every change.
 * reset unregisters the callback, where it was registered, and drops the list.
 */
package io.anyline2.reporting

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkStateWatcher(
    context: Context,
    private val onConnectionStateChange: (connectionState: ConnectionState) -> Unit,
    private val initialState: ConnectionState?,
): ConnectivityManager.NetworkCallback() {

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var activeNetworks: ArrayList<String>? = null

    init {
        val request = android.net.NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            connectivityManager.registerNetworkCallback(request, this)
            // The list is empty at this point, so the first report is Off until onAvailable adds a
            // network.
            activeNetworks = arrayListOf()
        }

        notifyConnectionState()
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)

        activeNetworks?.apply {
            // Networks are tracked by their toString form, so the state stays On while at least
            // one remains listed.
            add(network.toString())
        }

        notifyConnectionState()
    }

    override fun onLost(network: Network) {
        super.onLost(network)

        activeNetworks?.apply {
            remove(network.toString())
        }

        notifyConnectionState()
    }

    fun reset() {
        if (activeNetworks != null) connectivityManager.unregisterNetworkCallback(this)
        activeNetworks?.clear()
        activeNetworks = null
    }

    private fun notifyConnectionState() {
        activeNetworks?.let {
            onConnectionStateChange(
                if (it.isEmpty()) ConnectionState.Off else ConnectionState.On
            )

        } ?: run {
            initialState?.let {
                onConnectionStateChange(
                    it
                )
            }
        }
    }
}
