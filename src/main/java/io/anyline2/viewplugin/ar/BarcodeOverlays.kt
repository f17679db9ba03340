/*
 * Keeps AR overlays in step with scan results. Between start and stop, postResult hands each
 * result to a DrawMode, which compares the barcodes seen with the overlays shown and adds,
 * refreshes, places or removes views on an AnylineOverlayView. A timer set up by start clears
 * every overlay once no result has arrived for longer than the mode's timeout, and stop clears
 * them at once. Both paths share currentlyVisibleBarcodeViewMap, keyed by barcode value.
 */
package io.anyline2.viewplugin.ar

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.anyline2.ScanResult
import io.anyline2.view.AnylineOverlayView
import java.util.Timer
import java.util.TimerTask

class BarcodeOverlays(private var drawMode: DrawMode) {
    /**
     * This starts at 0, so the timer's first run, with no delay, already counts as a timeout and
     * resets the overlay.
     */
    private var lastResultMillis = 0L
    private var clearTask: TimerTask? = null
    private var timer: Timer? = null
    private var started = false

    fun postResult(scanResult: ScanResult) {
        if (started) {
            lastResultMillis = System.currentTimeMillis()
            drawMode.handleVisibleBarcodes(scanResult)
        }
    }

    fun start() {
        if (!started) {
            val task = object : TimerTask() {
                override fun run() {
                    val isTimeout =
                        System.currentTimeMillis() - lastResultMillis > drawMode.clearTimeoutMills

                    if (isTimeout) {
                        drawMode.resetOverlay()
                    }
                }
            }
            clearTask = task
            // The period is read only once, here. With 1000 ms, a last result at t=1500 passes the
            // check at 2000 (500 ms elapsed) and is cleared at 3000. A later change to the timeout
            // does not reschedule the task.
            timer = Timer().apply { scheduleAtFixedRate(task, 0L, drawMode.clearTimeoutMills) }
        }
        started = true
    }

    fun stop() {
        // The task and timer made by start are cancelled. started is cleared either way, so the
        // next start schedules a fresh task.
        if (started) {
            drawMode.resetOverlay()
            clearTask?.cancel()
            timer?.cancel()
        }
        started = false
    }

    fun isStarted() = started

    sealed class DrawMode(context: Context) {
        /**
         * Bound to the main looper, so a reset requested from the timer thread touches views on
         * the main thread.
         */
        protected val uiHandler = Handler(Looper.getMainLooper())
        val currentlyVisibleBarcodeViewMap = mutableMapOf<String, BarcodeOverlayView>()

        open val clearTimeoutMills: Long
            get() = 1000L

        abstract fun handleVisibleBarcodes(scanResult: ScanResult): MutableMap<String, BarcodeOverlayView>

        abstract fun resetOverlay()

        fun getVisibleBarcodes(scanResult: ScanResult): List<VisibleBarcode> {
            val barcodeResult = scanResult.pluginResult.barcodeResult
            return VisibleBarcode.fromBarcodeResult(scanResult, barcodeResult)
        }

        class DrawView(
            context: Context,
            private val layout: AnylineOverlayView,
            val barcodeOverlayListener: BarcodeOverlayListener
        ) : DrawMode(context) {

            override val clearTimeoutMills: Long
                get() = barcodeOverlayListener.clearTimeoutMills

            override fun handleVisibleBarcodes(scanResult: ScanResult): MutableMap<String, BarcodeOverlayView> {
                val visibleBarcodes = getVisibleBarcodes(scanResult)

                // These are current overlays whose barcode value is absent from this frame. They
                // are only candidates, because removeStaleOverlays drops them only when their
                // frame countdown runs out.
                val overlaysToDelete = currentlyVisibleBarcodeViewMap.filter { overlay ->
                    visibleBarcodes.none {
                        it.value == overlay.value.visibleBarcode?.value
                    }
                }.toMutableMap()

                val barcodesToAdd: List<VisibleBarcode> = visibleBarcodes.filter {
                    currentlyVisibleBarcodeViewMap.none { (k, _) ->
                        k == it.value
                    }
                }

                // Each new overlay has its views built by the listener and added to the layout.
                // associateBy keeps one overlay per value and uses an empty key when the barcode
                // is null.
                val overlaysToAdd = barcodesToAdd.map {
                    val barcodeOverlayView = BarcodeOverlayView(
                        it,
                        barcodeOverlayListener
                    )

                    barcodeOverlayView.create().forEach {
                        layout.addView(it.view)
                    }

                    barcodeOverlayView
                }.associateBy { it.visibleBarcode?.value ?: "" }

                // Overlays seen again take the newest detection for their value.
                val overlaysToConfirm = currentlyVisibleBarcodeViewMap.filter { currentVis ->
                    visibleBarcodes.any { newVis ->
                        newVis.value == currentVis.key
                    }
                }.map {
                    val result = it.value
                    result.visibleBarcode = visibleBarcodes.find { newVis ->
                        newVis.value == it.key
                    } ?: result.visibleBarcode
                    result
                }.associateBy { it.visibleBarcode?.value ?: "" }

                removeStaleOverlays(overlaysToDelete)
                currentlyVisibleBarcodeViewMap.putAll(overlaysToAdd)
                currentlyVisibleBarcodeViewMap.putAll(overlaysToConfirm)

                // Walks a snapshot of the overlays left after this frame's additions and removals.
                // Overlays still counting down keep their previous barcode.
                val overlaysCopy = currentlyVisibleBarcodeViewMap.values.toList()
                overlaysCopy.forEach {
                    it.update()

                    // An invalidated overlay has its views taken off the layout and is released
                    // through remove(false), which keeps its barcode. The listener then rebuilds
                    // it and the flag is reset.
                    if (it.invalidated) {
                        it.viewHolders?.forEach { viewHolder ->
                            viewHolder.view?.let { viewToRemove ->
                                layout.removeView(viewToRemove)
                            }
                        }
                        it.remove(false)
                        it.invalidated = false
                        it.create().forEach { viewHolder ->
                            layout.addView(viewHolder.view)
                        }
                    }

                    it.viewHolders?.forEach { viewHolder ->
                        layout.placeOverlayView(it, viewHolder)
                    }
                }
                return currentlyVisibleBarcodeViewMap
            }

            override fun resetOverlay() {
                uiHandler.post {
                    clearAllOverlays()
                }
            }

            private fun removeStaleOverlays(overlaysToDelete: MutableMap<String, BarcodeOverlayView>) {
                // Because shouldBeRemoved decrements the countdown, an overlay with
                // remainingFrames 1 survives one missed frame and is removed on the second.
                overlaysToDelete.entries.removeIf {
                    it.value.shouldBeRemoved().also { shouldBeRemoved ->
                        if (shouldBeRemoved) {
                            currentlyVisibleBarcodeViewMap.remove(it.key)
                            it.value.viewHolders?.forEach { viewHolder ->
                                layout.removeView(viewHolder.view)
                            }
                            it.value.remove(false)
                        }
                    }
                }
            }

            private fun clearAllOverlays() {
                // Runs on the main thread through resetOverlay. It empties the map, so the next
                // result rebuilds every overlay from scratch.
                currentlyVisibleBarcodeViewMap.forEach { (_, overlay) ->
                    overlay.viewHolders?.forEach {
                        layout.removeView(it.view)
                    }
                    overlay.remove(false)
                }
                currentlyVisibleBarcodeViewMap.clear()
            }
        }
    }
}
