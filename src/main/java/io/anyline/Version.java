package io.anyline;

/**
 * A version of the assets, such as "0.7.1.11", that an asset context asks the trainer for.
 */
public final class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
