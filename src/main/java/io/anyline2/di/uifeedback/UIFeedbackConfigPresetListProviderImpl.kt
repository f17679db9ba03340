/*
 * Loads UI feedback preset definitions from four bundled JSON files once, on first request, and
 * serves them as one map keyed by preset ID. The files are read in list order, so when two files
 * define the same presetId, associateBy keeps the definition from the later file.
 */
package io.anyline2.di.uifeedback

import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig

object UIFeedbackConfigPresetListProviderImpl: UIFeedbackConfigPresetListProvider() {

    private val presetFilePaths = listOf(
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_overlay_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_trigger_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_element_presets.json",
        "anyline/uifeedback/presets/internal_uifeedback_config_custom_presets.json"
    )

    private val customPresetMapLazy = lazy {
        presetFilePaths.associate {
            it to json<List<UIFeedbackPresetDefinitionConfig>>(it)
        }.values.flatten().associateBy {
            it.presetId
        }
    }

    override fun provideUIFeedbackConfigCustomPresetMap(): Map<String, UIFeedbackPresetDefinitionConfig> = customPresetMapLazy.value

    internal val internalPresetFiles: List<String> get() = presetFilePaths
}
