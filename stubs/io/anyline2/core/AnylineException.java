/*
 * Stand-in for the native core's AnylineException (io.anyline2.core, a native library nobody
 * serves). A checked exception carrying the core's reason text, which callers pass on as JSON.
 */
package io.anyline2.core;

public class AnylineException extends Exception {

    private final String reason;

    public AnylineException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String reason() {
        return reason;
    }
}
