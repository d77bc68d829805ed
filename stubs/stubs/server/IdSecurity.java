package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;
import stubs.server.ServerState.MonitorPin;

/**
 * Stand-in for e-mail monitoring: the Portal sends a PIN code to an address the signed-in account
 * wants to monitor (sendPin; the code is kept in ServerState.monitorPins, as if mailed) and issues
 * the account's token for the ID-security server (issueToken, a JWT signed with HS256). The
 * ID-security server, placeholder host https://idsecurity.example, checks the code (handle) and
 * answers by HTTP status: 201 verified, 409 already verified, 401 no valid token or the code's
 * tries used up, 422 with {"message": {"error_code"}} "10300.0001" no code or expired,
 * "10300.0002" wrong code.
 */
class IdSecurity {
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String APP_KEY = "T0E9QT";

    /** Portal: body {email, locale}; a new code for the address replaces the one before. */
    static Reply sendPin(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String email = body.has("email") ? body.get("email").getAsString().trim() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tower.refusal("94010002", "Wrong Parameters");
        }
        String key = email.toLowerCase(Locale.ROOT);
        MonitorPin before = state.monitorPins.get(key);
        MonitorPin pin = new MonitorPin(account, email, String.format("%06d", RANDOM.nextInt(1000000)));
        pin.verified = before != null && before.verified && before.account == account;
        state.monitorPins.put(key, pin);
        JsonObject data = new JsonObject();
        data.addProperty("description", "PIN code sent");
        return Tower.success(data);
    }

    /** Portal: the session's account's token for the ID-security server, valid for an hour. */
    static Reply issueToken(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", account.email);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("token", unsigned + "." + base64(sign(state, unsigned)));
        return Tower.success(data);
    }

    static Reply handle(ServerState state, Request request) {
        if (!(request.method + " " + request.path).equals("POST /api/verification/email")) {
            return null;
        }
        if (!APP_KEY.equals(request.header("X-App-Key"))) {
            return status(403, null);
        }
        Account account = accountOfToken(state, request.header("Authorization"));
        if (account == null) {
            return status(401, null);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String hash = body.has("email") ? body.get("email").getAsString() : "";
        String code = body.has("code") ? body.get("code").getAsString() : "";
        MonitorPin pin = null;
        for (MonitorPin each : state.monitorPins.values()) {
            if (each.account == account && sha256Hex(each.email.toLowerCase(Locale.ROOT)).equals(hash)) {
                pin = each;
            }
        }
        if (pin != null && pin.verified) {
            return status(409, null);
        }
        if (pin == null || System.currentTimeMillis() - pin.sentAt > MonitorPin.LIFETIME_MS) {
            return status(422, "10300.0001");
        }
        if (pin.failures >= MonitorPin.MAX_TRIES) {
            return status(401, null);
        }
        if (!pin.pin.equals(code)) {
            pin.failures++;
            return status(422, "10300.0002");
        }
        pin.verified = true;
        return status(201, null);
    }

    /** The account of a valid "Bearer <JWT>" this server's key signed, or null. */
    private static Account accountOfToken(ServerState state, String authorization) {
        String[] parts = authorization.startsWith("Bearer ") ? authorization.substring(7).split("\\.") : new String[0];
        if (parts.length != 3 || !MessageDigest.isEqual(base64(sign(state, parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) {
            return null;
        }
        return state.account(claims.get("sub").getAsString());
    }

    private static Reply status(int status, String errorCode) {
        JsonObject json = new JsonObject();
        JsonObject message = new JsonObject();
        if (errorCode != null) {
            message.addProperty("error_code", errorCode);
        }
        json.add("message", message);
        return new Reply(status, json);
    }

    private static byte[] sign(ServerState state, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(state.idSecurityKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
