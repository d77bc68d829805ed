package com.pelsavio.directpass.event;

/**
 * A screen notification on the EventBus: a code and an optional value (8200 = the 2FA method
 * was changed, with the re-ordered config).
 */
public class NCEvent {
    private final int code;
    private final Data data;

    public NCEvent(int code, Object data) {
        this.code = code;
        this.data = new Data(data);
    }

    public int code() {
        return code;
    }

    public Data data() {
        return data;
    }

    /** The event's value, which may be absent. */
    public static class Data {
        private final Object value;

        Data(Object value) {
            this.value = value;
        }

        public boolean hasValue() {
            return value != null;
        }

        public Object getValue() {
            return value;
        }
    }
}
