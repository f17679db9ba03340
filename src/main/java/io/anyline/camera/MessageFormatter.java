package io.anyline.camera;

/**
 * Builds the SDK's error and log messages.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static String concat(String message, String value) {
        return message + value;
    }
}
