/*
 * The app's build number, version name, package name and files path, read from the context that
 * AnylineSdk.init stored.
 */
package io.anyline2

import android.content.Context
import android.os.Build
import io.anyline2.di.context.ContextProvider

object ContextUtils {

    private val context: Context
        get() = ContextProvider.getInstance()

    private val packageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    @JvmStatic
    fun getAppBuildNumber(): String = packageInfo.let {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong()
    }.toString()

    @JvmStatic
    fun getAppVersionName(): String = packageInfo.versionName ?: ""

    @JvmStatic
    fun getAppPackageName(): String = context.packageName

    @JvmStatic
    fun getAbsolutePath(): String = context.filesDir.absolutePath
}
