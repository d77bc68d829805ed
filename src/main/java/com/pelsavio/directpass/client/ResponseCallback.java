package com.pelsavio.directpass.client;

/**
 * Result of a client call: success, an error answer of the server, or a failed request.
 */
public interface ResponseCallback<T> {
    void onSuccessResponse(String method, T result, String message);

    void onErrorResponse(String method, T result, String message);

    void onFailResponse(String method, T result, String message);
}
