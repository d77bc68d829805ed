package com.pelsavio.directpass.OpenID;

/**
 * What the identity provider's page is asked to offer: "sign_in", "sign_up", or "re_auth" of the
 * account named by the login hint.
 */
public class OIDLoginHint {
    private String allowAction = "sign_in";

    public void setAllowAction(String allowAction) {
        this.allowAction = allowAction;
    }

    public String getAllowAction() {
        return allowAction;
    }

    private String loginHint = "";

    /** Asks the page to re-authenticate the account of this consumer account id (CAID) only. */
    public void setAllowActionToReAuth(String caid) {
        allowAction = "re_auth";
        loginHint = caid;
    }

    public String getLoginHint() {
        return loginHint;
    }
}
