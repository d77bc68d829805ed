package com.pelsavio.directpass.event;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * The result of a network task, posted on the EventBus: what = the result number, errorCode =
 * the server's returncode (0 when it was not a number), description = its text, obj = the data.
 */
public class RetrofitHttpEvent {
    public int what;
    public int errorCode;
    public String description;
    public Object obj;

    public RetrofitHttpEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public RetrofitHttpEvent(int what, Object obj, String returncode, String description) {
        this(what, obj);
        this.description = description;
        try {
            this.errorCode = Integer.parseInt(returncode);
        } catch (NumberFormatException | NullPointerException e) {
            this.errorCode = 0;
        }
    }

    /**
     * A transport failure as an event: no connection 49010005, a Tower I/O error 49010003, any
     * other failure a server error (49010001 for the Portal, 49010004 for the Tower).
     */
    public static RetrofitHttpEvent BestOnFailureRetrofitEvent(Throwable t, int what, boolean portal) {
        String code;
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            code = "49010005";
        } else if (t instanceof IOException && !portal) {
            code = "49010003";
        } else {
            code = portal ? "49010001" : "49010004";
        }
        return new RetrofitHttpEvent(what, null, code, String.valueOf(t.getMessage()));
    }

    /** A readable name of a result number, for the logs. */
    public static class HandleMessages {
        public static String name(int what) {
            return "EVENT_" + what;
        }
    }
}
