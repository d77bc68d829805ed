package com.pelsavio.directpass.exception;

/**
 * A handled failure of the app, with its code (e.g. 30012 = no vault-password hint).
 */
public class TrendException extends Exception {
    private final int code;

    public TrendException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
