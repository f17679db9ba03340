/*
 * How the core caches its events; AnylineSdk.init takes one of the presets.
 */
package io.anyline2

sealed class CacheConfig {

    sealed class Preset : CacheConfig() {
        object Default : Preset()
    }
}
