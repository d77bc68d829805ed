package com.pelsavio.directpass.model.dwm;

/**
 * The answer of "send a PIN code": returncode ("0" = sent) and, on an error, its description.
 */
public class RequestPinCodeResponse {
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
