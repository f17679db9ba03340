/*
 * Sends a user's correction of a scan result to the reporting service, keyed by the result's blob
 * key. The service address is a setting (reportingUrl); each report is posted as JSON through the
 * SDK's network interface on a background thread, and its outcome is only logged.
 */
package io.anyline2

import android.util.Log
import io.anyline2.core.NetworkStatus
import io.anyline2.di.reporting.NetworkInterfaceProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class CorrectedResultReporting private constructor() {

    /**
     * Where reports are posted, for example "http://127.0.0.1:8080/corrected"; null until set.
     */
    @Volatile
    var reportingUrl: String? = null

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "CorrectedResultReporting").apply { isDaemon = true }
    }

    /**
     * Posts {"blobKey": .., "correctedResult": {..}, "signature": ..} (signature left out when
     * null). A blank blob key throws IllegalArgumentException, a missing address
     * IllegalStateException, both before anything is sent.
     */
    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(blobKey: String, correctedResult: Map<String, String>, signature: String? = null) {
        require(blobKey.isNotBlank()) { "The blob key is blank" }
        val url = checkNotNull(reportingUrl) { "No reporting address is set" }
        val payload = JSONObject()
            .put("blobKey", blobKey)
            .put("correctedResult", JSONObject(correctedResult))
            .put("signature", signature)
            .toString()
        executor.execute {
            val result = NetworkInterfaceProvider.provideNetworkInterface().post(url, payload)
            if (result.status != NetworkStatus.Success) {
                Log.e("CorrectedResultReporting", "Report for $blobKey failed with HTTP ${result.statusCode}")
            }
        }
    }

    object Factory {
        private val instance = CorrectedResultReporting()

        @JvmStatic
        fun getInstance(): CorrectedResultReporting = instance
    }
}
