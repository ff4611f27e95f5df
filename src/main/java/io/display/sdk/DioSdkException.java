package io.display.sdk;

/**
 * Thrown when an ad cannot be prepared, e.g. when its JSON lacks a required field.
 */
public class DioSdkException extends Exception {

    public DioSdkException(String message) {
        super(message);
    }
}
