package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;
import stubs.server.ServerState.Credential;

/**
 * Stand-in for the credential ("omega") service, placeholder host https://omega.example: creates a
 * sign-in credential from account and password (with its client token for the sign-on store; a
 * client token of the same account's earlier credential is kept) and marks credentials used.
 * Answers are flat JSON with a returncode ("0" = success).
 */
class Omega {
    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "POST /api/credential": return create(state, JsonParser.parseString(request.body).getAsJsonObject());
            case "POST /api/credential/used": return used(state, JsonParser.parseString(request.body).getAsJsonObject());
            default: return null;
        }
    }

    private static Reply create(ServerState state, JsonObject body) {
        Account account = state.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null || !body.has("password") || !account.password.equals(body.get("password").getAsString())) {
            return answer("98000004", "Sign-in failed");
        }
        String clientToken = body.has("client_token") ? body.get("client_token").getAsString() : "";
        String known = clientToken;
        if (state.credentials.values().stream().noneMatch(c -> c.account == account && c.clientToken.equals(known))) {
            clientToken = ServerState.randomHex(32);
        }
        String id = ServerState.randomHex(16);
        state.credentials.put(id, new Credential(account, clientToken));
        Reply reply = answer("0", "");
        reply.json.addProperty("credential_id", id);
        reply.json.addProperty("client_token", clientToken);
        return reply;
    }

    private static Reply used(ServerState state, JsonObject body) {
        Credential credential = state.credentials.get(body.has("credential_id") ? body.get("credential_id").getAsString() : "");
        if (credential == null) {
            return answer("94010002", "Wrong Parameters");
        }
        credential.used = true;
        return answer("0", "");
    }

    private static Reply answer(String returncode, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("returncode", returncode);
        json.addProperty("description", description);
        return new Reply(200, json);
    }
}
