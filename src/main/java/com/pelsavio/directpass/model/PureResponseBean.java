package com.pelsavio.directpass.model;

/**
 * A server answer read only for its returncode ("0" = success).
 */
public class PureResponseBean {
    private String returncode;

    public String getReturncode() {
        return returncode;
    }

    @Override
    public String toString() {
        return "PureResponseBean{returncode=" + returncode + "}";
    }
}
