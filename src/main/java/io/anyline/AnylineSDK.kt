/*
 * Loads the native libraries on first use of the object, then initializes the license from a key,
 * the app's files directory and its package name, rewrapping any failure as a LicenseException. A
 * mutable field picks the trainer base URL.
 */
package io.anyline

import android.content.Context
import at.nineyards.anyline.core.LicenseException
import at.nineyards.anyline.core.PublicLicense
import at.nineyards.anyline.core.exception_error_codes

object AnylineSDK {

    @JvmField
    var TRAINER_ENVIRONMENT: TrainerEnvironment = TrainerEnvironment.TRAINER_PRODUCTION

    /**
     * Runs before init or any field is used, so the native code that init calls is already loaded.
     */
    init {
        System.loadLibrary("opencv_java3_al")
        System.loadLibrary("anylineCore")
    }
    
    @JvmStatic
    @Throws(LicenseException::class)
    fun init(licenseKey: String?, context: Context) {
        val cacheDir = context.filesDir
        val cacheDirPath = cacheDir.absolutePath
        try {
            PublicLicense.init(licenseKey, cacheDirPath, context.packageName, LicenseInfo.info())
        } catch (e: LicenseException) {
            val ec = e.errorCode()
            throw LicenseException(ec, e.reason())
        } catch (e: Exception) {
            throw LicenseException(
                exception_error_codes.LicenseNotInitialized.swigValue(),
                exception_error_codes.LicenseNotInitialized.toString()
            )
        }
    }

    enum class TrainerEnvironment(val url: String) {
        TRAINER_STAGING("https://trainer-api-staging.sdk.example"),
        TRAINER_TEST("https://trainer-api-test.sdk.example"),
        TRAINER_PRODUCTION("https://trainer-api.sdk.example"),
    }
}
