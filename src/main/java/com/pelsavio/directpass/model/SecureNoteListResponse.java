package com.pelsavio.directpass.model;

import java.util.List;

/**
 * The secure notes of a vault as JSON: returncode ("0" = usable) and the notes.
 */
public class SecureNoteListResponse {
    private String returncode;
    private List<UserDataResponse.DataBean.SecurenoteBean> data;

    public String getReturncode() {
        return returncode;
    }

    public List<UserDataResponse.DataBean.SecurenoteBean> getData() {
        return data;
    }
}
