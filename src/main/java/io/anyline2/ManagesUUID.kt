/*
 * The id of this installation: made once, kept in the app's shared preferences, and the same on
 * every later call.
 */
package io.anyline2

import android.content.Context
import io.anyline2.di.context.ContextProvider
import java.util.UUID

interface ManagesUUID {

    fun getUUID(): String

    object Factory {
        @JvmStatic
        fun getInstance(): ManagesUUID? = ContextProvider.getInstance()?.let { PreferencesUUID(it) }
    }
}

private class PreferencesUUID(private val context: Context) : ManagesUUID {

    override fun getUUID(): String = synchronized(PreferencesUUID::class.java) {
        val preferences = context.getSharedPreferences("io.anyline2.uuid", Context.MODE_PRIVATE)
        preferences.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("uuid", it).commit()
        }
    }
}
