package com.pelsavio.directpass.event;

/**
 * A yes/no value of one type: 5001 after unlock, 5003 clear the PIN focus, 5021 refresh the
 * settings.
 */
public class BooleanEvent {
    private final int type;
    private final boolean value;

    public BooleanEvent(int type, boolean value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /** The value if the event is of that type, else false. */
    public boolean getTypeValue(int type) {
        return this.type == type && value;
    }
}
