package com.pelsavio.directpass.event;

/**
 * A dark-web-monitoring event of one type with its value: 8001 = the e-mail address in value was
 * verified.
 */
public class DWMEvent {
    public final int type;
    public final String value;

    public DWMEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
