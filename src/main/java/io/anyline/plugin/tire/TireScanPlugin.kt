/*
 * Configures and runs tire scanning, then turns raw engine output into tire results. The
 * configured subtype of TireBaseConfig picks the product, the start variables and the command
 * file. The start method applies these to the controller before the base start runs, so config
 * must be set before start is called. When a scan finishes, tire-size output becomes a per-field
 * TireSizeScanResult, and every other mode gives a plain-text TireScanResult.
 */
package io.anyline.plugin.tire

import android.content.Context

import io.anyline.models.AnylineImage
import io.anyline.models.AnylineRawResult
import io.anyline.plugin.AbstractScanPlugin
import io.anyline.products.Product

/**
 * Scan plugin for tires. The configured [TireBaseConfig] selects the mode:
 * [TINConfig] for the Tire Identification Number (TIN), [TireSizeConfig] for the tire size
 * and [CommercialTireIdConfig] for the commercial tire ID.
 */
class TireScanPlugin : AbstractScanPlugin<TireScanResult> {

    /**
     * Stays null when the two-argument constructor is used. Both getProduct and start read it, so
     * it has to be set before either one is called.
     */
    private var config: TireBaseConfig? = null

    /**
     * Maps the config's runtime subtype to a product. Any other subtype throws a RuntimeException
     * that names its class.
     */
    override fun getProduct(): Product = when (config) {
        is TINConfig -> Product.TIN
        is TireSizeConfig -> Product.TIRE_SIZE
        is CommercialTireIdConfig -> Product.COMMERCIAL_TIRE_ID
        else -> throw RuntimeException("The class '${config!!.javaClass}' is not recognized.")
    }

    override fun getModuleIdentifier() = "TIRE"

    /**
     * Both constructors pass the same asset file and the default "tin" command. Only this one
     * stores a config.
     */
    constructor(context: Context?, licenseKey: String?, config: TireBaseConfig?) : super(
        context,
        licenseKey,
        "anyline/module_tire/anyline_assets.json",
        "tin"
    ) {
        this.config = config
    }

    constructor(context: Context?, licenseKey: String?) : super(
        context,
        licenseKey,
        "anyline/module_tire/anyline_assets.json",
        "tin"
    )

    /**
     * Forwards to the two-argument overload with the last full-size image, so both paths build
     * their results the same way.
     */
    override fun onFinishedWithOutput(resultObject: Any) {
        onFinishedWithOutput(resultObject, getLastImageWithFullSize())
    }

    public override fun start() {
        // Updater overrides come first. The start variables and command file set below then take
        // effect before super.start at the end.
        overrideFromUpdater()

        // set minConfidence
        if (config!!.minConfidence >= 0) {
            // Only set when minConfidence is 0 or more. A negative value leaves the variable
            // unset.
            anylineController.setStartVariable("\$minConfidence", config!!.minConfidence)
        }

        // set upsideDownMode
        anylineController.setStartVariable("\$upsideDown", config!!.upsideDownMode.ordinal)

        // set other configuration values
        when (config) {
            is TINConfig -> {
                // DOT and DOT_STRICT both use the "tin" command and differ only in
                // $standardStrictMode, 0 or 1. For example, DOT_STRICT sets the flag to 1 and runs
                // "tin". Any other mode runs "tin_universal" and leaves the flag unset.
                val cmd = when ((config as TINConfig).scanMode) {
                    TINConfig.ScanMode.DOT -> {
                        anylineController.setStartVariable("\$standardStrictMode", 0)
                        "tin"
                    }
                    TINConfig.ScanMode.DOT_STRICT -> {
                        anylineController.setStartVariable("\$standardStrictMode", 1)
                        "tin"
                    }
                    else -> "tin_universal"
                }

                anylineController.setCmdFile(cmd, assetPath)
            }
            is TireSizeConfig -> {
                anylineController.setCmdFile("tire_size", assetPath)
            }
            is CommercialTireIdConfig -> {
                anylineController.setCmdFile("tire_id", assetPath)
            }
            else -> throw RuntimeException("The class '${config!!.javaClass}' is not recognized.")
        }

        super.start()
    }

    override fun onFinishedWithOutput(resultObject: Any, image: AnylineImage?) {
        // Throws ClassCastException if the engine output is not an AnylineRawResult.
        val scanResult = resultObject as AnylineRawResult
        if (getProduct() == Product.TIRE_SIZE) {
            val results = HashMap<String, ResultField>()

            // Collects every non-empty identifier except the blob key. For example, identifiers
            // text, width and blobKey, with width empty, leave only text in the map.
            for (key in scanResult.identifiers) {
                if (key == BLOB_KEY) continue
                val value = scanResult.getResult(key)
                // identifiers without a recognized value are left out
                if (value == null || value.isEmpty()) continue
                results[key] = ResultField(value, scanResult.getConfidence(key))
            }

            // Text, width, ratio, construction and diameter fall back to an empty field. The
            // remaining fields stay null when missing.
            val emptyResultField = ResultField.emptyResultField
            val tireResult = TireScanDetailedResult(
                results[TEXT] ?: emptyResultField,
                results[PRETTIFIED_STRING],
                results[PRETTIFIED_STRING_WITH_META],
                results[VEHICLE_TYPE],
                results[WIDTH] ?: emptyResultField,
                results[RATIO] ?: emptyResultField,
                results[CONSTRUCTION] ?: emptyResultField,
                results[DIAMETER] ?: emptyResultField,
                results[COMMERCIAL_TIRE],
                results[LOAD_INDEX],
                results[SPEED_RATING],
                results[EXTRA_LOAD],
                results[WINTER]
            )

            val blobKey = scanResult.getResult(BLOB_KEY) ?: ""

            // The overall confidence comes from the text field. Points are always null.
            invokeOnResult(TireSizeScanResult(id, null, tireResult.text.confidence, currentImage.clone(), image, tireResult, blobKey))
        } else {
            // In every other mode a missing text becomes an empty string, and confidence comes
            // from currentConfidence.
            val text = scanResult.getResult(TEXT) ?: ""
            val blobKey = scanResult.getResult(BLOB_KEY) ?: ""
            invokeOnResult(TireScanResult(id, null, currentConfidence, currentImage.clone(), image, text, blobKey))
        }
    }

    companion object {
        const val ANYLINE_TIRE_BUNDLE_PATH = "anyline/module_tire"
        /**
         * Identifier keys read from the raw engine result.
         */
        const val TEXT = "text"
        const val PRETTIFIED_STRING = "prettifiedString"
        const val PRETTIFIED_STRING_WITH_META = "prettifiedStringWithMeta"
        const val VEHICLE_TYPE = "vehicleType"
        const val WIDTH = "width"
        const val RATIO = "ratio"
        const val CONSTRUCTION = "construction"
        const val DIAMETER = "diameter"
        const val COMMERCIAL_TIRE = "commercialTire"
        const val LOAD_INDEX = "loadIndex"
        const val SPEED_RATING = "speedRating"
        const val EXTRA_LOAD = "extraLoad"
        const val WINTER = "winter"
        const val BLOB_KEY = "blobKey"
    }
}
