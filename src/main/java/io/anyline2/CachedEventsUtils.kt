/*
 * Exports the events the core caches. The core caches each event as a file in the folder
 * <files dir>/anyline/cached_events; the export writes them, in name order, into one file.
 */
package io.anyline2

import android.content.Context
import java.io.File
import java.io.IOException

object CachedEventsUtils {

    const val CACHED_EVENTS_FOLDER = "anyline/cached_events"
    const val EXPORT_FILE_NAME = "anyline_cached_events.txt"

    /**
     * Writes the cached events into one file in [outputDirectory], or in the app's cache folder
     * when it is null, and returns that file; null when no event is cached.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun exportCachedEvents(context: Context, outputDirectory: File?): File? {
        val events = File(context.filesDir, CACHED_EVENTS_FOLDER).listFiles { file -> file.isFile }
            ?.sortedBy { it.name }
        if (events.isNullOrEmpty()) return null
        val outputFile = File(outputDirectory ?: context.cacheDir, EXPORT_FILE_NAME)
        outputFile.parentFile?.mkdirs()
        outputFile.bufferedWriter().use { writer ->
            events.forEach { event ->
                writer.write(event.readText().trimEnd())
                writer.newLine()
            }
        }
        return outputFile
    }
}
