/*
 * Entry-point object that loads two native libraries on first use and then sets up the SDK in
 * init. init stores the context, passes the app environment as JSON to the native core, runs the
 * license check through a network interface, copies bundled assets and starts monitoring.
 * getExpiryDate reads the stored license string and throws LicenseNotInitialized until init has
 * succeeded. exportCachedEvents relies on the context stored by init, and reset tears the same
 * pieces down in reverse order.
 */
package io.anyline2

import android.content.Context
import androidx.annotation.RestrictTo
import io.anyline2.core.LicenseCheck
import io.anyline2.core.LicenseException
import io.anyline2.core.license_error_codes
import io.anyline2.di.context.ContextProvider
import io.anyline2.di.reporting.NetworkInterfaceProvider
import io.anyline2.legacy.util.AssetUtil
import io.anyline2.reporting.NetworkImplementation
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object AnylineSdk {

    /**
     * Runs once, on first access to the object, so both libraries are loaded before any
     * native-backed call below; System.loadLibrary throws UnsatisfiedLinkError if either cannot be
     * found.
     */
    init {
        System.loadLibrary("opencv_java3_al")
        System.loadLibrary("anylineCore")
    }

    /**
     * Overwritten on every init call, so it always holds the prefix from the most recent init.
     */
    var assetPathPrefix = ""

    /**
     * exportCachedEvents
     *
     * Exports the cached events to a file.
     *
     * @return the path to the exported file, or null if nothing was exported.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun exportCachedEvents(): String? {
        // The second argument is passed as null, and a null file from the export becomes a null
        // path.
        val outputFile = CachedEventsUtils.exportCachedEvents(ContextProvider.getInstance(), null)
        return outputFile?.absolutePath
    }

    @Throws(LicenseException::class)
    @JvmStatic
    fun getExpiryDate(): Date {
        if (!isInitialized()) {
            throw LicenseException(
                license_error_codes.LicenseNotInitialized.swigValue(),
                license_error_codes.LicenseNotInitialized.toString()
            )
        }
        try {
            // A missing "valid" key yields an empty string, which is rejected just below instead
            // of being parsed.
            val validString = JSONObject(LicenseCheck.getInstance().licenseString).optString("valid", "")
            if (validString.isEmpty()) {
                throw LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(), license_error_codes.LicenseKeyInvalid.toString())
            }
            // The value must begin with a date in yyyy-MM-dd form; unparsable text raises
            // ParseException and malformed license JSON raises JSONException, and both are mapped
            // to LicenseKeyInvalid.
            return SimpleDateFormat("yyyy-MM-dd").parse(validString)
        } catch (e: JSONException) {
            throw LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(), license_error_codes.LicenseKeyInvalid.toString())
        } catch (e: ParseException) {
            throw LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(), license_error_codes.LicenseKeyInvalid.toString())
        }
    }

//region init

    @Suppress("LocalVariableName")
    @Throws(LicenseException::class)
    @JvmStatic
    @JvmOverloads
    fun init(
        licenseKey: String?,
        context: Context,
        assetPathPrefix: String = "",
        cacheConfigPreset: CacheConfig.Preset = CacheConfig.Preset.Default,
        wrapperConfig: WrapperConfig = WrapperConfig.Native,
    ) {
        // The context is stored before anything else. The core AppEnvironment called next is a
        // separate class from io.anyline2.AppEnvironment, which only supplies its JSON.
        this.assetPathPrefix = assetPathPrefix
        ContextProvider.setInstance(context)
        io.anyline2.core.AppEnvironment.initWithJsonString(AppEnvironment.getInstance(cacheConfigPreset, wrapperConfig).toJsonString())

        val filesPath = context.filesDir.absolutePath

        try {
            // The license check runs inside the network-interface callback and receives the files
            // directory, the package name and the platform. A default AppEnvironment is built here
            // only to read the platform, which is always "android".
            NetworkInterfaceProvider.withNetworkInterface { networkInterface: NetworkImplementation ->
                LicenseCheck.getInstance().init(
                    licenseKey,
                    filesPath,
                    context.packageName,
                    AppEnvironment.getInstance().platform,
                    networkInterface,
                    LicenseInitData.get()
                )
            }
            // Assets are copied and monitoring is started only after the license check returns
            // without throwing.
            copyAssets(context)
            MonitoringManager.initialize(context)
        } catch (le: LicenseException) {
            // A license failure is rethrown as a new LicenseException with the same code and
            // reason; the catch below also turns failures in copyAssets and MonitoringManager into
            // LicenseNotInitialized.
            throw LicenseException(le.errorCode(), le.reason())
        } catch (e: Exception) {
            // Any other failure during initialization is reported as a not initialized license
            throw LicenseException(
                license_error_codes.LicenseNotInitialized.swigValue(),
                license_error_codes.LicenseNotInitialized.toString()
            )
        }
    }

    /**
     * Copies the bundled module asset folders into the app storage.
     */
    private fun copyAssets(context: Context) {
        // Only these folders are copied, so a folder not listed here never reaches app storage.
        AssetUtil.copyAllAssetFiles(
            context,
            *arrayOf(
                "anyline/schemas",
                "anyline/module_barcode",
                "anyline/module_id",
                "anyline/module_license_plate",
                "anyline/module_energy",
                "anyline/module_anyline_ocr",
                "anyline/module_tire",
                "anyline/functions",
            )
        )
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @JvmStatic
    internal fun reset() {
        // Teardown goes monitoring, then license, then the native environment, the reverse of the
        // order init sets them up; assetPathPrefix and the stored context are left as they are.
        MonitoringManager.reset()
        LicenseCheck.getInstance().reset()
        io.anyline2.core.AppEnvironment.reset()
    }

    /**
     * Delegates to the license check, so it reports whatever state the last init or reset left
     * there.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun isInitialized(): Boolean = LicenseCheck.getInstance().isInitialized

//endregion
}
