/*
 * Stand-in for the SDK's native core (a native library that no registry serves): the keys of the
 * asset info it keeps, and the trainer address its asset service asks. The address is a setting
 * with no default; tests and tries point it at a trainer on this machine.
 */
package io.anyline2.core;

public final class TrainerUtil {

    public static final String k_assetID = "assetID";
    public static final String k_assetVersion = "assetVersion";

    /** Base address of the trainer, such as "http://127.0.0.1:8080"; null when none is set. */
    public static volatile String trainerUrl;

    private TrainerUtil() {
    }
}
