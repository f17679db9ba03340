/*
 * Chooses between running natively and running inside a wrapper described by WrapperInfo.
 */
package io.anyline2

sealed class WrapperConfig {
    object Native : WrapperConfig()
    data class Wrapper(val wrapperInfo: WrapperInfo) : WrapperConfig()
}
