package com.pelsavio.directpass.OpenID;

/**
 * The OpenID Connect token set the server hands over with the settings (oidc_tokenset).
 */
public class OIDTokenState {
    private String access_token;
    private String refresh_token;
    private String id_token;

    public String getAccess_token() {
        return access_token;
    }
}
