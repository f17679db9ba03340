/*
 * Parses a string as a double and checks it against an inclusive range. It rejects unparsable and
 * negative input before the range check, and every failure is reported as a private
 * RuntimeException subtype with a message that includes the offending string.
 */
package io.anyline.util;

import io.anyline.camera.MessageFormatter;

public class NumberValidationUtil {

    /**
     * For parsing and validating a String as a Double
     *
     * @param string The String to parse
     * @param min The minimum (inclusive) allowed value
     * @param max The maximum (inclusive) allowed value
     * @return The Double if valid
     * @throws RuntimeException Invalid argument
     */
    public static double getValidNumber(String string, double min, double max) {
        double value;
        try {
            // A null string makes parseDouble throw NullPointerException, which this catch does
            // not handle, so it propagates unchanged.
            value = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            throw new InvalidNumberException(MessageFormatter.concat("Invalid number: ", string));
        }

        // Negative values are refused even when min is below zero, so the range effectively starts
        // at zero.
        if (value < 0) {
            throw new InvalidNumberException(MessageFormatter.concat("Negative numbers are not allowed: ", string));
        }

        // Both bounds are inclusive. For example, with min 0 and max 10, "10" passes and "10.5"
        // throws. NaN, which parses, is in no range.
        if (value < min || value > max || Double.isNaN(value)) {
            throw new InvalidNumberException("Number " + string + " is not in the range from " + min + " to " + max);
        }

        return value;
    }

    /**
     * The type is private, so callers can catch it only as RuntimeException.
     */
    private static final class InvalidNumberException extends RuntimeException {

        InvalidNumberException(String s) {
            super(s);
        }
    }
}
