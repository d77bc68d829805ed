package com.pelsavio.directpass.OpenID;

/**
 * What the identity provider's page is asked to offer: "sign_in" or "sign_up".
 */
public class OIDLoginHint {
    private String allowAction = "sign_in";

    public void setAllowAction(String allowAction) {
        this.allowAction = allowAction;
    }

    public String getAllowAction() {
        return allowAction;
    }
}
