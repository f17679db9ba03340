/*
 * Stand-in for the SDK's native core (a native library that no registry serves): its licence
 * check. No licence can be verified here, so init always refuses, whatever the key; the SDK stays
 * uninitialized.
 */
package io.anyline2.core;

public final class LicenseCheck {

    private static final LicenseCheck INSTANCE = new LicenseCheck();

    private LicenseCheck() {
    }

    public static LicenseCheck getInstance() {
        return INSTANCE;
    }

    public void init(String licenseKey, String filesPath, String packageName, String platform,
                     NetworkInterface networkInterface, String initData) throws LicenseException {
        if (AppEnvironment.get() == null) {
            throw new LicenseException(license_error_codes.LicenseNotInitialized.swigValue(),
                    "the app environment was not handed to the core");
        }
        throw new LicenseException(license_error_codes.LicenseKeyInvalid.swigValue(),
                "the licence key could not be verified");
    }

    /** The licence JSON of a verified key; none is ever verified here. */
    public String getLicenseString() {
        return "";
    }

    public boolean isInitialized() {
        return false;
    }

    public void reset() {
    }
}
