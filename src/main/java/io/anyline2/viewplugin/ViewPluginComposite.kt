/*
 * Coordinates a group of child scan view plugins built from one JSON config and combines their
 * results. The constructor reads the composite config, creates one child per entry and routes each
 * child's events back into this class. start() launches children according to the processing mode,
 * onScanResult() collects results and decides whether to finish, stop or move to the next child,
 * and the cutout callbacks set by setUIChangeListener() show or hide child cutouts. The results
 * list and index are shared by these steps and are reset on each start().
 */
package io.anyline2.viewplugin

import io.anyline.plugin.barcode.BarcodeFormat
import io.anyline2.Event
import io.anyline2.ScanResult
import io.anyline2.image.ImageProvider
import io.anyline2.image.NativeBarcodeProvider
import io.anyline2.view.UIChangeListener
import org.json.JSONObject

/**
 * A scan view plugin that is composed of other scan view plugins.
 *
 * @param jsonConfig The configuration for the view plugin composite.
 */
open class ViewPluginComposite(val jsonConfig: JSONObject) : ViewPluginBase() {
    /**
     * Position of the child currently running in Sequential mode. It is only advanced by
     * onScanResult() and reset to 0 by start().
     */
    var index = 0
        private set
    private val compositeId: String
    /**
     * Set once from the config in init, and never changed by the shown code.
     */
    var processingMode = ProcessingMode.Parallel
        private set
    /**
     * Results received since the last start(), in arrival order. pluginId of each entry marks
     * which children are finished.
     */
    private val results = ArrayList<ScanResult>()

    val children = mutableListOf<ScanViewPlugin>()


    enum class ProcessingMode {
        Parallel,
        ParallelFirstScan,
        Sequential
    }

    init {
        // getJSONObject and getString throw JSONException when a key is missing, so construction
        // fails on incomplete config.
        val compositeConfig = jsonConfig.getJSONObject("viewPluginCompositeConfig")
        compositeId = compositeConfig.getString("id")
        processingMode = parseProcessingMode(compositeConfig.getString("processingMode"))
        initViewPlugins(compositeConfig)
    }


    private fun initViewPlugins(viewPluginCompositeJson: JSONObject) {
        val jsonViewPlugins = viewPluginCompositeJson.getJSONArray("viewPlugins")

        for (i in 0 until jsonViewPlugins.length()) {
            // The put writes into the caller's jsonConfig, because org.json returns nested objects
            // by reference.
            val jsonViewPlugin = jsonViewPlugins.getJSONObject(i)
            // every child stops scanning once it has delivered a result
            jsonViewPlugin.getJSONObject(ScanViewPluginConfig.ATT_VIEW_PLUGIN_CONFIG).getJSONObject(ScanViewPluginConfig.ATT_PLUGIN_CONFIG)
                .also { pluginConfig -> pluginConfig.put("cancelOnResult", true) }
            val viewPlugin = ViewPluginEntry(this, jsonViewPlugin)
            // Results go through onScanResult so the composite can track progress. The other child
            // events are only forwarded to this plugin's own listeners.
            viewPlugin.resultReceived = Event<ScanResult> { onScanResult(viewPlugin, it) }
            viewPlugin.scanInfoReceived = Event<JSONObject> { notifyScanInfo(it) }
            viewPlugin.runSkippedReceived = Event<JSONObject> { notifyRunSkipped(it) }
            viewPlugin.errorReceived = Event<JSONObject> { notifyError(it) }
            viewPlugin.visualFeedbackReceived = Event<JSONObject> { notifyVisualFeedback(it) }
            children.add(viewPlugin)
        }
    }

    private fun notifyRunSkipped(reason: JSONObject) {
        runSkippedReceived?.eventReceived(reason)
    }

    private fun notifyError(error: JSONObject) {
        errorReceived?.eventReceived(error)
    }

    private fun notifyVisualFeedback(visualFeedback: JSONObject) {
        visualFeedbackReceived?.eventReceived(visualFeedback)
    }

    /**
     * Clears this plugin's event hooks before disposing and dropping the children, so no child
     * callback reaches a listener after disposal.
     */
    override fun dispose() {
        brightnessUpdatedEvent = null
        cutoutVisibilityChangedEvent = null
        resultBeepTriggeredEvent = null
        resultBlinkTriggeredEvent = null
        visualFeedbackReceivedEvent = null
        resultReceived = null

        children.forEach { it.dispose() }
        children.clear()
    }

    /**
     * Parallel modes return every child without a result yet. For example, with children A, B, C
     * and a result from B, the list is [A, C].
     */
    override fun getActiveScanViewPlugin(): List<ScanViewPlugin> {
        return when (processingMode) {
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> {
                children.filter { viewPlugin ->
                    results.map { it.pluginId }.contains(viewPlugin.id()).not()
                }
            }

            ProcessingMode.Sequential -> listOf(children[index])
        }
    }


    /**
     * cutoutVisibilityChangedEvent is used without a null check, so setUIChangeListener() must
     * have been called before start().
     */
    override fun start() {
        results.clear()
        index = 0
        when (processingMode) {
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> {
                cutoutVisibilityChangedEvent.eventReceived(pendingPluginIds())
                children.forEach { it.start() }
            }

            ProcessingMode.Sequential -> {
                cutoutVisibilityChangedEvent.eventReceived(listOf(children[index].id()))
                children[index].start()
            }
        }
    }

    /**
     * Each result stops its child and is then counted against the number of children.
     */
    private fun onScanResult(scanViewPlugin: ViewPluginEntry, result: ScanResult) {
        results.add(result)
        scanViewPlugin.stop()

        // When every child has reported, the cutouts receive an empty list and all results are
        // delivered together.
        if (results.size == children.size) {
            cutoutVisibilityChangedEvent.eventReceived(emptyList())
            resultsReceived?.eventReceived(results)
        } else {
            when (processingMode) {
                ProcessingMode.Parallel -> {
                    cutoutVisibilityChangedEvent.eventReceived(pendingPluginIds())
                }

                // Delivers the partial results after the first scan and stops all children.
                ProcessingMode.ParallelFirstScan -> {
                    stop()
                    cutoutVisibilityChangedEvent.eventReceived(pendingPluginIds())
                    resultsReceived?.eventReceived(results)
                }

                ProcessingMode.Sequential -> {
                    // The results.size check above keeps index below children.size here, as long
                    // as each child reports only once. With three children, the first result moves
                    // index from 0 to 1 and starts the second child.
                    index++
                    cutoutVisibilityChangedEvent.eventReceived(listOf(children[index].id()))
                    children[index].start()
                }
            }
        }
    }

    override fun stop() {
        children.forEach { it.stop() }
    }

    private fun notifyScanInfo(scanInfo: JSONObject) {
        scanInfoReceived?.eventReceived(scanInfo)
    }

    /**
     * list holds the ids that are still pending. Every child whose id is not in it has its cutout
     * hidden, so after A reports with [B, C], only A is hidden.
     */
    private fun handleParallelCutout(listener: UIChangeListener, list: List<String>) {
        val idsToHide = children.map { it.id() }
            .filter { list.contains(it).not() }
        idsToHide.forEach { idToHide ->
            children.filter { it.id() == idToHide }.forEach { viewPlugin ->
                listener.onCutoutVisibility(viewPlugin, false)
            }
        }
    }

    /**
     * True if at least one child is running.
     */
    override fun isScanPluginRunning(): Boolean {
        return children.map { viewPlugin ->
            viewPlugin.isScanPluginRunning()
        }.any { it }
    }

    override fun isStarted(): Boolean {
        return children.any { viewPlugin ->
            viewPlugin.isStarted()
        }
    }

    override fun subscribeToNativeBarcodeProvider(
        nativeBarcodeProvider: NativeBarcodeProvider,
        supportedFormats: List<BarcodeFormat>?
    ) {
        children.forEach { it.subscribeToNativeBarcodeProvider(nativeBarcodeProvider, supportedFormats) }
    }

    override fun unsubscribeFromNativeBarcodeProvider(nativeBarcodeProvider: NativeBarcodeProvider) {
        children.forEach { it.unsubscribeFromNativeBarcodeProvider(nativeBarcodeProvider) }
    }

    override fun subscribeToImageProvider(imageProvider: ImageProvider) {
        children.forEach { it.subscribeToImageProvider(imageProvider) }
    }

    override fun unsubscribeFromImageProvider(imageProvider: ImageProvider) {
        children.forEach { it.unsubscribeFromImageProvider(imageProvider) }
    }

    /**
     * Ids of children that have no result since the last start(), in child order.
     */
    private fun pendingPluginIds() = children.map { it.id() }
        .filter { id -> results.map { it.pluginId }.contains(id).not() }


    /**
     * Chooses the cutout handler once, based on processingMode, and captures listener in it.
     */
    override fun setUIChangeListener(listener: UIChangeListener) {
        children.forEach { it.setUIChangeListener(listener) }
        cutoutVisibilityChangedEvent = when (processingMode) {
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> Event { handleParallelCutout(listener, it) }
            ProcessingMode.Sequential -> Event { handleSequentialCutout(listener, it) }
        }
    }

    /**
     * Hides the previous child's cutout and shows the current one. An empty list, sent after the
     * final result, only hides the previous child.
     */
    private fun handleSequentialCutout(listener: UIChangeListener, list: List<String>) {
        if (index > 0) {
            listener.onCutoutVisibility(children[index - 1], false)
        }

        if (list.isNotEmpty()) {
            listener.onCutoutVisibility(children[index], true)
        }
    }


    /**
     * Matching ignores case, so "SEQUENTIAL" also selects Sequential. Any unrecognised name falls
     * back to Parallel.
     */
    private fun parseProcessingMode(processingModeName: String) = when {
        processingModeName.equals("sequential", ignoreCase = true) -> ProcessingMode.Sequential
        processingModeName.equals("parallelFirstScan", ignoreCase = true) -> ProcessingMode.ParallelFirstScan
        else -> ProcessingMode.Parallel
    }

    override fun children(): List<ScanViewPlugin> {
        return children
    }

    override fun id() = compositeId
}
