package com.pelsavio.directpass.model;

import java.io.Serializable;

/**
 * An account and its password (as typed), e.g. the body of the master-password reset.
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

    /** The account holder's family name, when known (shown instead of the e-mail in Japanese). */
    public String lastName;

    public String getLastName() {
        return lastName;
    }
}
