package com.pelsavio.directpass.model;

import java.io.Serializable;

/**
 * An account and its password (the password is "" where only the account is known).
 */
public class AccountData implements Serializable {
    public String account;
    public String password;

    public AccountData(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }
}
