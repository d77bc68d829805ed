package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;

/**
 * Stand-in for the 2FA server, placeholder host https://pwm-server.example: the account check
 * (with the reCAPTCHA token) opens a session, which for an account with 2FA becomes a sign-in
 * session only when a code verifies; codes go out by text message or e-mail (kept in the state,
 * nothing is delivered) or come from the authenticator app (TOTP). Answers carry a returncode
 * ("0" = success) with HTTP 200.
 */
class MfaServer {
    /** The site key of the app's reCAPTCHA tokens. */
    static final String RECAPTCHA_SITE_KEY = "6LdirectpassAndroidSiteKey";
    /** A code for the same session and method is sent again only after this long. */
    static final long RESEND_INTERVAL_MS = 30_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "POST /api/mfa/checkaccount": return checkAccount(state, request);
            case "POST /api/mfa/code": return code(state, request);
            case "POST /api/mfa/verification": return verification(state, request);
            case "GET /api/mfa/config": return config(state, request);
            default: return null;
        }
    }

    private static Reply checkAccount(ServerState state, Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        if (!recaptchaVerified(body.has("recaptcha_token") ? body.get("recaptcha_token").getAsString() : "")) {
            return Tower.refusal("96000001", "reCAPTCHA verification failed");
        }
        Account account = state.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null || !body.has("password") || !account.password.equals(body.get("password").getAsString())) {
            return Tower.refusal("98000004", "Sign-in failed");
        }
        String session = ServerState.randomHex(16);
        (account.mfaMethods.isEmpty() ? state.sessions : state.mfaSessions).put(session, account);
        JsonObject data = new JsonObject();
        data.addProperty("account", account.email);
        data.addProperty("username", account.email);
        data.addProperty("need_migration", false);
        data.add("mfa_config", mfaConfig(state, session, account));
        Reply reply = Tower.success(data);
        reply.json.addProperty("ci_session", session);
        reply.headers.put("Set-Cookie", "ci_session=" + session + "; Path=/; HttpOnly");
        return reply;
    }

    /** Sends a code by text message or e-mail: it is kept for the session and the method. */
    private static Reply code(ServerState state, Request request) {
        String session = request.cookie("ci_session");
        Account account = state.mfaSessions.get(session);
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        String method = request.query("method");
        if (!account.mfaMethods.contains(method) || method.equals("googleauth")) {
            return Tower.refusal("94010002", "Wrong Parameters");
        }
        String key = session + " " + method;
        Long sentAt = state.mfaCodeSentAt.get(key);
        long now = System.currentTimeMillis();
        if (sentAt != null && now - sentAt < RESEND_INTERVAL_MS) {
            return Tower.refusal("94010008", "Request been throttled");
        }
        state.mfaCodes.put(key, String.format("%06d", RANDOM.nextInt(1_000_000)));
        state.mfaCodeSentAt.put(key, now);
        JsonObject data = new JsonObject();
        data.addProperty("description", "Code sent");
        return Tower.success(data);
    }

    /** A code that verifies makes the session a sign-in session. */
    private static Reply verification(ServerState state, Request request) {
        String session = request.cookie("ci_session");
        Account account = state.mfaSessions.get(session);
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        String method = request.query("method");
        if (!account.mfaMethods.contains(method)) {
            return Tower.refusal("94010002", "Wrong Parameters");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String code = body.has("code") ? body.get("code").getAsString() : "";
        long step = System.currentTimeMillis() / 30_000;
        boolean verified = method.equals("googleauth")
                ? code.equals(totp(account.mfaAuthenticatorKey, step)) || code.equals(totp(account.mfaAuthenticatorKey, step - 1))
                : code.equals(state.mfaCodes.get(session + " " + method));
        if (!verified) {
            return Tower.refusal("94000002", "Verification code incorrect");
        }
        state.mfaSessions.remove(session);
        state.sessions.put(session, account);
        state.mfaCodes.keySet().removeIf(key -> key.startsWith(session + " "));
        JsonObject data = new JsonObject();
        data.addProperty("description", "Verified");
        return Tower.success(data);
    }

    private static Reply config(ServerState state, Request request) {
        String session = request.cookie("ci_session");
        Account account = state.mfaSessions.containsKey(session) ? state.mfaSessions.get(session) : state.sessions.get(session);
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        json.add("mfa_config", mfaConfig(state, session, account));
        return new Reply(200, json);
    }

    /** The account's 2FA config; should_resend asks the app to send a code, while none was sent. */
    private static JsonObject mfaConfig(ServerState state, String session, Account account) {
        JsonObject config = new JsonObject();
        config.addProperty("mfa_enable", account.mfaMethods.isEmpty() ? 0 : 1);
        JsonArray methods = new JsonArray();
        account.mfaMethods.forEach(methods::add);
        config.add("mfa_method", methods);
        config.addProperty("sms", account.mfaPhone);
        config.addProperty("email", account.email);
        String first = account.mfaMethods.isEmpty() ? "" : account.mfaMethods.get(0);
        boolean sendable = first.equals("sms") || first.equals("email");
        config.addProperty("should_resend", sendable && !state.mfaCodes.containsKey(session + " " + first) ? 1 : 0);
        return config;
    }

    /**
     * Checks a token of the reCAPTCHA stand-in (stubs/com/google/android/gms/recaptcha), standing in
     * for Google's verification: "standin.<the app's site key>.login.<nonce>".
     */
    static boolean recaptchaVerified(String token) {
        String[] parts = token.split("\\.");
        return parts.length == 4 && parts[0].equals("standin") && parts[1].equals(RECAPTCHA_SITE_KEY) && parts[2].equals("login");
    }

    /** The authenticator app's six-digit code for a 30-second step (RFC 6238 with HMAC-SHA1). */
    static String totp(byte[] key, long step) {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }
}
