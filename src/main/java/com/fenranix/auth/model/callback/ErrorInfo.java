/*
 * Failure text passed to listeners: a server message, an exception message or a local check's
 * words.
 */
package com.fenranix.auth.model.callback;

public class ErrorInfo {
    private final String errorMessage;

    public ErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
