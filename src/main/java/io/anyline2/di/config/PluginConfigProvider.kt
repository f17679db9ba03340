/*
 * Reads the "pluginConfig" JSON of a view plugin into its PluginConfig POJO and writes it back,
 * through the SDK's one Moshi instance. Keys the POJO does not hold are skipped on reading.
 */
package io.anyline2.di.config

import com.squareup.moshi.JsonDataException
import io.anyline.plugin.config.PluginConfig
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

interface PluginConfigProvider {

    @Throws(IOException::class)
    fun providePluginConfig(jsonObject: JSONObject): PluginConfig

    @Throws(JSONException::class)
    fun toJsonObject(pluginConfig: PluginConfig): JSONObject

    object Factory {
        private val instance: PluginConfigProvider = PluginConfigProviderImpl()

        @JvmStatic
        fun getInstance(): PluginConfigProvider = instance
    }
}

internal class PluginConfigProviderImpl : PluginConfigProvider {

    private val adapter = JsonPojoProviderImpl.moshi.adapter(PluginConfig::class.java)

    /**
     * A value of the wrong type (for example a string for cancelOnResult) throws
     * JsonDataException.
     */
    override fun providePluginConfig(jsonObject: JSONObject): PluginConfig =
        adapter.fromJson(jsonObject.toString()) ?: throw JsonDataException("pluginConfig is null")

    override fun toJsonObject(pluginConfig: PluginConfig): JSONObject = JSONObject(adapter.toJson(pluginConfig))
}
