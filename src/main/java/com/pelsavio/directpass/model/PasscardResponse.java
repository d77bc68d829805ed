package com.pelsavio.directpass.model;

import java.util.List;

/**
 * The passcards (passwords) of a vault as JSON: returncode ("0" = usable) and the items.
 */
public class PasscardResponse {
    private String returncode;
    private List<UserDataResponse.DataBean.PasscardBean> data;

    public String getReturncode() {
        return returncode;
    }

    public List<UserDataResponse.DataBean.PasscardBean> getData() {
        return data;
    }
}
