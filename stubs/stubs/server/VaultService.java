package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;

/**
 * Stand-in for the legacy vault service, placeholder host https://vault-service.example: the
 * hidden migration page the lock screen loads for an account still on it, and the migration call
 * that page makes with the vault password the app hands it. The session is the Tower's ci_session
 * cookie.
 */
class VaultService {
    /**
     * The page: migration(pin) posts the pin, then answers the app through its JSHandler bridge
     * with "migrationSuccess" or "migrationError" and the answer's JSON (a failed request as
     * NetworkError {errCode}).
     */
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Migration</title><script>\n"
            + "function migration(pin) {\n"
            + "  fetch('api/migrate', {method: 'POST', credentials: 'include', headers: {'Content-Type': 'application/json'},\n"
            + "      body: JSON.stringify({pin: pin})})\n"
            + "    .then(function (r) { return r.json(); })\n"
            + "    .then(function (j) { JSHandler.PostMessageToNative(j.returncode === '0' ? 'migrationSuccess' : 'migrationError', JSON.stringify(j)); })\n"
            + "    .catch(function () { JSHandler.PostMessageToNative('migrationError', JSON.stringify({NetworkError: JSON.stringify({errCode: '49010001'})})); });\n"
            + "}\n"
            + "</script></head><body></body></html>";

    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "GET /migration": return Reply.html(200, PAGE);
            case "POST /api/migrate": return migrate(state, request);
            default: return null;
        }
    }

    /**
     * Moves the session's account off the legacy service when body {pin} is its vault password;
     * a wrong one is 94020001 with the account's hint.
     */
    private static Reply migrate(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        if (account.legacyPin == null) {
            return Tower.refusal("94020002", "Already migrated");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        if (!body.has("pin") || !account.legacyPin.equals(body.get("pin").getAsString())) {
            Reply reply = Tower.refusal("94020001", "Wrong vault password");
            reply.json.addProperty("hint", account.masterPasswordHint == null ? "" : account.masterPasswordHint);
            return reply;
        }
        account.legacyPin = null;
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }
}
