/*
 * Makes the core scan controller for a view plugin's whole JSON config, reporting to the given
 * callback. The stand-in core reads no asset files, so the asset context is not handed on.
 */
package io.anyline2.di.scancontroller

import io.anyline2.core.AnylineException
import io.anyline2.core.PluginCallback
import io.anyline2.core.ScanController
import io.anyline2.legacy.trainer.AssetContext
import org.json.JSONObject

interface ScanControllerProvider {

    @Throws(AnylineException::class)
    fun provideScanController(config: JSONObject, callback: PluginCallback, assetContext: AssetContext?): ScanController

    object Factory {
        private val instance: ScanControllerProvider = ScanControllerProviderImpl()

        @JvmStatic
        fun getInstance(): ScanControllerProvider = instance
    }
}

internal class ScanControllerProviderImpl : ScanControllerProvider {
    override fun provideScanController(config: JSONObject, callback: PluginCallback, assetContext: AssetContext?): ScanController =
        ScanController(config.toString(), callback)
}
