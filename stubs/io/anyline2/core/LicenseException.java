/*
 * Stand-in for the SDK's native core (a native library that no registry serves): the exception
 * its licence check throws, with the core's error code and reason.
 */
package io.anyline2.core;

public class LicenseException extends Exception {

    private final int errorCode;
    private final String reason;

    public LicenseException(int errorCode, String reason) {
        super(reason);
        this.errorCode = errorCode;
        this.reason = reason;
    }

    public int errorCode() {
        return errorCode;
    }

    public String reason() {
        return reason;
    }
}
