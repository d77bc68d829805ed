package com.pelsavio.directpass.utils;

/**
 * Helpers for the values of server answers.
 */
public class ResponseUtils {
    /** The value, or "" for null. */
    public static String nullCheck(String value) {
        return value == null ? "" : value;
    }
}
