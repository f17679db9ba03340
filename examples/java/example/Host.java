/*
 * Hosts an example under Robolectric, the Android host here. main hands its command line on
 * through a system property (the example's own class is loaded anew inside Robolectric's sandbox,
 * so statics set outside are not seen there) and runs the example's one @Test method with JUnit.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Host {

    private static final String ARGS = "example.args";

    private Host() {
    }

    /** Runs the example class; the JVM exits with 1 when it failed. */
    public static void run(Class<?> example, String[] args) {
        System.setProperty(ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(example);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getException());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The command line, inside the sandbox. */
    public static String[] args() {
        String args = System.getProperty(ARGS, "");
        return args.isEmpty() ? new String[0] : args.split("\n");
    }

    /**
     * Runs what was posted to the main thread until the condition holds or the time is up; what was
     * posted before the condition held has run when it returns.
     */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(10)) {
            boolean held = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (held) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }
}
