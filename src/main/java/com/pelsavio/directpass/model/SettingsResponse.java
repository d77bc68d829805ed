package com.pelsavio.directpass.model;

/**
 * The answer of the settings calls: returncode ("0" = success) and the account's settings, or
 * the error's description.
 */
public class SettingsResponse {
    private String returncode;
    private UserDataResponse.DataBean.SettingsBean data;

    public String getReturncode() {
        return returncode;
    }

    public UserDataResponse.DataBean.SettingsBean getData() {
        return data;
    }
}
