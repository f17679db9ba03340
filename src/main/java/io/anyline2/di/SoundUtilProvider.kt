/*
 * Hands out the SDK's one SoundUtil, built on the application context that ContextProvider holds.
 * A new one is built when that context changes (for example after a new init).
 */
package io.anyline2.di

import android.content.Context
import io.anyline2.di.context.ContextProvider
import io.anyline2.util.SoundUtil

object SoundUtilProvider {
    private var context: Context? = null
    private var soundUtil: SoundUtil? = null

    @Synchronized
    fun provideSoundUtil(): SoundUtil {
        val current = ContextProvider.getInstance()
        val util = soundUtil
        if (util != null && context === current) {
            return util
        }
        return SoundUtil(current).also {
            context = current
            soundUtil = it
        }
    }
}
