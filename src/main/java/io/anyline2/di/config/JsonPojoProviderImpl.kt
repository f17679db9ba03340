/*
 * The one Moshi instance that reads and writes the SDK's JSON configuration and result POJOs.
 */
package io.anyline2.di.config

import com.squareup.moshi.Moshi

object JsonPojoProviderImpl {
    @JvmStatic
    val moshi: Moshi = Moshi.Builder().build()
}
