package io.anyline.plugin;

/**
 * ScanResultListener is an interface to be implemented in order retrieve scanned results from
 * the anyline library.
 *
 *
 */
public interface ScanResultListener<T extends ScanResult<?>> {

    /**
     *
     * Is called when a result is retrieved
     *
     * @param scanResult the non null scanResult
     *
     */
    void onResult(T scanResult);

}
