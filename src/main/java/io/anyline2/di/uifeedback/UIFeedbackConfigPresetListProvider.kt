/*
 * Base of the providers of UI feedback preset definitions, keyed by preset ID. json reads a
 * bundled asset through the context the SDK was started with and parses it with the shared Moshi
 * instance.
 */
package io.anyline2.di.uifeedback

import com.squareup.moshi.adapter
import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.di.context.ContextProvider
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig

abstract class UIFeedbackConfigPresetListProvider {

    abstract fun provideUIFeedbackConfigCustomPresetMap(): Map<String, UIFeedbackPresetDefinitionConfig>

    @OptIn(ExperimentalStdlibApi::class)
    protected inline fun <reified T> json(assetPath: String): T {
        val text = ContextProvider.getInstance().assets.open(assetPath).bufferedReader().use { it.readText() }
        return JsonPojoProviderImpl.moshi.adapter<T>().fromJson(text) as T
    }
}
