package io.anyline2.legacy;

/**
 * Thrown when an asset update is set up with an argument that the core cannot use.
 */
public class ArgumentException extends Exception {

    public ArgumentException(String message) {
        super(message);
    }
}
