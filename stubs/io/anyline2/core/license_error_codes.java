/*
 * Stand-in for the SDK's native core (a native library that no registry serves): its licence
 * error codes, in the form of the core's generated enums.
 */
package io.anyline2.core;

public enum license_error_codes {
    LicenseNotInitialized(1),
    LicenseKeyInvalid(2);

    private final int swigValue;

    license_error_codes(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }
}
