package com.pelsavio.directpass.tracker;

/**
 * Values recorded with user-behaviour events.
 */
public class UBMProperty {
    /** What started the action. */
    public enum actionSource { INPUTMANUALLY, FINGERPRINT, APP }
}
