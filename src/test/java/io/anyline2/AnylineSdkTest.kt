/*
 * Runs SDK-level checks under Robolectric, with the application stored in ContextProvider before
 * each test. A refused licence leaves the SDK uninitialised, and the app environment serialises to
 * JSON with a stable id. Cached event files are joined into one export file, asset folders are
 * copied into app storage, and MonitoringManager tracks connectivity through a ConnectivityManager
 * callback until reset.
 */
package io.anyline2

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import io.anyline2.core.LicenseException
import io.anyline2.di.context.ContextProvider
import io.anyline2.legacy.util.AssetUtil
import io.anyline2.core.license_error_codes
import io.anyline2.reporting.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnylineSdkTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so code that fetches its context from ContextProvider gets this
     * application.
     */
    @Before
    fun storeContext() = ContextProvider.setInstance(context)

    @Test
    fun initHandsTheEnvironmentToTheCoreWhoseLicenceCheckRefuses() {
        val wrapper = WrapperConfig.Wrapper(WrapperInfo(WrapperInfo.WrapperType.DotNet, "1.0"))
        // 'any key' is not a valid licence, so init throws with the LicenseKeyInvalid code.
        val refused = assertThrows(LicenseException::class.java) {
            AnylineSdk.init("any key", context, "", CacheConfig.Preset.Default, wrapper)
        }
        assertEquals(license_error_codes.LicenseKeyInvalid.swigValue(), refused.errorCode())
        assertFalse(AnylineSdk.isInitialized())
        // A refused init leaves nothing initialised, so getExpiryDate throws LicenseNotInitialized
        // instead of returning a date.
        val notInitialized = assertThrows(LicenseException::class.java) { AnylineSdk.getExpiryDate() }
        assertEquals(license_error_codes.LicenseNotInitialized.swigValue(), notInitialized.errorCode())
        // reset also clears the monitoring connection state to null.
        AnylineSdk.reset()
        assertNull(MonitoringManager.connectionState)
    }

    @Test
    fun environmentJsonNamesTheAppTheWrapperAndAKeptId() {
        // Built without a wrapper and parsed back from its string form, so its 'wrapper' key is
        // null below.
        val native = AppEnvironment.getInstance().toJsonString().let { JsonParser.getInstance().createJSONFromString(it) }
        val wrapped = JsonParser.getInstance().createJSONFromAppEnvironment(AppEnvironment.getInstance(
            CacheConfig.Preset.Default, WrapperConfig.Wrapper(WrapperInfo(WrapperInfo.WrapperType.Cordova, "3.2"))))

        assertEquals(context.packageName, native.getString("appBundleId"))
        assertEquals("android", native.getString("platform"))
        assertEquals(context.filesDir.absolutePath, native.getString("envPath"))
        // Both instances carry the same uuid; 36 characters is the length of a hyphenated UUID
        // string.
        assertEquals(native.getString("uuid"), wrapped.getString("uuid"))
        assertEquals(36, native.getString("uuid").length)
        assertTrue(native.isNull("wrapper"))
        assertEquals("cordova", wrapped.getJSONObject("wrapper").getString("name"))
        // Text that isn't JSON gives an empty object, not an exception.
        assertEquals(0, JsonParser.getInstance().createJSONFromString("not json").length())
    }

    @Test
    fun exportWritesTheCachedEventsIntoOneFileOrGivesNull() {
        // Before the cached events folder exists there is nothing to export, so the result is
        // null.
        assertNull(AnylineSdk.exportCachedEvents())

        val cached = File(context.filesDir, CachedEventsUtils.CACHED_EVENTS_FOLDER).apply { mkdirs() }
        // Written out of order and with one file lacking a trailing newline: the export orders
        // files by name (1, then 2) and ends each event with exactly one newline.
        File(cached, "2.json").writeText("{\"event\":2}\n")
        File(cached, "1.json").writeText("{\"event\":1}")

        assertEquals("{\"event\":1}\n{\"event\":2}\n", File(AnylineSdk.exportCachedEvents()!!).readText())
    }

    @Test
    fun assetFoldersAreCopiedToAppStorageAndMissingOnesSkipped() {
        // The second folder is absent from the assets; it is skipped without an error and nothing
        // is created for it.
        AssetUtil.copyAllAssetFiles(context, "anyline/uifeedback", "anyline/module_missing")
        val presets = File(context.filesDir, "anyline/uifeedback/presets")
        assertEquals(context.assets.list("anyline/uifeedback/presets")!!.toSet(), presets.list()!!.toSet())
        assertFalse(File(context.filesDir, "anyline/module_missing").exists())
    }

    @Test
    fun monitoringWatchesTheConnectionUntilReset() {
        // Without this permission no network callback gets registered, as NetworkStateWatcherTest
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        MonitoringManager.initialize(context)
        assertEquals(ConnectionState.Off, MonitoringManager.connectionState)
        // single() also checks that initialize registered exactly one callback.
        connectivity.networkCallbacks.single().onAvailable(ShadowNetwork.newInstance(1))
        assertEquals(ConnectionState.On, MonitoringManager.connectionState)
        MonitoringManager.reset()
        assertEquals(0, connectivity.networkCallbacks.size)
    }
}
