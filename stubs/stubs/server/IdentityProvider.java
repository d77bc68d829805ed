package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;

/**
 * Stand-in for the OpenID Connect identity provider (placeholder host https://login.example),
 * not the real one: POST /authorize signs in or up (or re-authenticates the account whose CAID is
 * the login hint) with account and password and gives a one-time code; POST /token exchanges a
 * code or a refresh token for unsigned JWTs.
 */
class IdentityProvider {
    static final long TOKEN_LIFETIME = 3600;

    static Reply handle(ServerState state, Request request) {
        if (!request.method.equals("POST")) {
            return null;
        }
        switch (request.path) {
            case "/authorize": return authorize(state, request.form());
            case "/token": return token(state, request.form());
            default: return null;
        }
    }

    private static Reply authorize(ServerState state, Map<String, String> form) {
        String email = form.get("account");
        String password = form.get("password");
        if (email == null || email.isEmpty() || password == null) {
            return Reply.error(400, "invalid_request");
        }
        Account account = state.account(email);
        if ("sign_up".equals(form.get("action"))) {
            if (account != null) {
                return Reply.error(409, "account_exists");
            }
            account = state.addAccount(email, password);
        } else if ("sign_in".equals(form.get("action")) || "re_auth".equals(form.get("action"))) {
            if (account == null || !account.password.equals(password)) {
                return Reply.error(401, "access_denied");
            }
            // A re-authentication is only for the account the app named (its CAID as login hint).
            if ("re_auth".equals(form.get("action")) && !account.caid.equals(form.get("login_hint"))) {
                return Reply.error(401, "access_denied");
            }
        } else {
            return Reply.error(400, "invalid_request");
        }
        String code = ServerState.randomHex(16);
        // A code stays in state.codes until a token request removes it, however long that takes,
        // unlike an OAuth 2.0 authorization server, whose codes must expire shortly after they are
        // issued.
        state.codes.put(code, account);
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return new Reply(200, json);
    }

    private static Reply token(ServerState state, Map<String, String> form) {
        Account account = null;
        String refreshToken = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            account = state.codes.remove(String.valueOf(form.get("code")));
            refreshToken = ServerState.randomHex(32);
            if (account != null) {
                state.refreshTokens.put(refreshToken, account);
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            refreshToken = form.get("refresh_token");
            account = state.refreshTokens.get(String.valueOf(refreshToken));
        }
        if (account == null) {
            return Reply.error(400, "invalid_grant");
        }
        long now = System.currentTimeMillis() / 1000;
        String accessToken = jwt(account, now);
        state.accessTokens.put(accessToken, new ServerState.Grant(account, now + TOKEN_LIFETIME));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("id_token", jwt(account, now));
        json.addProperty("refresh_token", refreshToken);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", TOKEN_LIFETIME);
        return new Reply(200, json);
    }

    /** An unsigned JWT ("alg":"none", empty signature) about the account. */
    private static String jwt(Account account, long now) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", account.email);
        claims.addProperty("email", account.email);
        claims.addProperty("caid", account.caid);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_LIFETIME);
        claims.addProperty("jti", ServerState.randomHex(8));
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
