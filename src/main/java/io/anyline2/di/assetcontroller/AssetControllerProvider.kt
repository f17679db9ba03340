/*
 * Makes the asset controller for a view plugin's JSON config. Without an asset context its path
 * is the plugin kind's module folder among the bundled assets the SDK copies into app storage
 * (for an OCR plugin <files>/anyline/module_anyline_ocr); with one, the asset update for that
 * context is set up and decides the path.
 */
package io.anyline2.di.assetcontroller

import io.anyline2.di.context.ContextProvider
import io.anyline2.legacy.trainer.AssetContext
import io.anyline2.legacy.trainer.AssetController
import io.anyline2.legacy.trainer.IAssetDelegate
import org.json.JSONObject

interface AssetControllerProvider {

    fun provideAssetController(config: JSONObject, assetContext: AssetContext?): AssetController

    object Factory {
        private val instance: AssetControllerProvider = AssetControllerProviderImpl()

        @JvmStatic
        fun getInstance(): AssetControllerProvider = instance
    }
}

internal class AssetControllerProviderImpl : AssetControllerProvider {

    private val moduleFolders = mapOf(
        "barcodeConfig" to "module_barcode",
        "ocrConfig" to "module_anyline_ocr",
        "universalIdConfig" to "module_id",
        "mrzConfig" to "module_id",
        "licensePlateConfig" to "module_license_plate",
        "meterConfig" to "module_energy",
        "tireSizeConfig" to "module_tire",
    )

    override fun provideAssetController(config: JSONObject, assetContext: AssetContext?): AssetController {
        val context = ContextProvider.getInstance()
        val pluginConfig = config.optJSONObject("viewPluginConfig")?.optJSONObject("pluginConfig")
        val module = moduleFolders.entries.firstOrNull { pluginConfig?.has(it.key) == true }?.value
        val controller = AssetController(context, listOfNotNull(context.filesDir.path, "anyline", module).joinToString("/"))
        if (assetContext != null) {
            controller.setupAssetUpdate(assetContext, object : IAssetDelegate {
                override fun onAssetDownloadProgress(asset: String, progress: Float) {}
                override fun onAssetUpdateAvailable(available: Boolean) {}
                override fun onAssetUpdateError(error: String) {}
                override fun onAssetUpdateFinished() {}
            })
        }
        return controller
    }
}
