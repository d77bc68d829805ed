package com.pelsavio.directpass.event;

/**
 * An event that carries one flag of a given type (e.g. 5021 + true = refresh the settings list).
 */
public class BooleanEvent {
    private final int type;
    private final boolean value;

    public BooleanEvent(int type, boolean value) {
        this.type = type;
        this.value = value;
    }
}
