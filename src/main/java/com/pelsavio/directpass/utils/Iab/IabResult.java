package com.pelsavio.directpass.utils.Iab;

/**
 * The outcome of an in-app billing operation: the billing response code and its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
