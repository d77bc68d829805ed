package com.pelsavio.directpass.model;

import java.io.Serializable;

/**
 * An account and its password, handed from the sign-in page to the next one.
 */
public class AccountData implements Serializable {
    public String account;
    public String password;

    public AccountData(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
