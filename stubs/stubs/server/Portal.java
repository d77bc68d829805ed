package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;

/**
 * Stand-in for the Portal (account) server, placeholder host https://portal.example: the
 * master-password reset with an identity-provider access token, and the licence updates after a
 * store purchase, which it passes to the licence server (LicenseServer, which refuses them all).
 * Answers carry a returncode ("0" = success) with HTTP 200.
 */
class Portal {
    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "POST /api/masterpassword/resetWithToken": return resetWithToken(state, request);
            case "POST /api/masterpassword/create": return Tower.createMasterPassword(state, request);
            case "POST /api/masterpassword/change": return Tower.changeMasterPassword(state, request);
            case "POST /api/license/iap/subscription": return updateLicense(state, request, true);
            case "POST /api/license/iap/purchase": return updateLicense(state, request, false);
            default: return null;
        }
    }

    /** Clears the master password of the account of an unexpired access token. */
    private static Reply resetWithToken(ServerState state, Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        Account account = state.accountOfAccessToken(body.has("access_token") ? body.get("access_token").getAsString() : "");
        if (account == null) {
            return Tower.refusal("98000004", "Sign-in failed");
        }
        account.masterPasswordTable = null;
        account.masterPasswordHint = null;
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }

    /**
     * The session's account asks for the licence of a purchase. A subscription answer carries the
     * licence server's answer as UpdateLicenseByInAppSubscriptionGoogleResponse (request taken:
     * returncode "0"); a one-off purchase answer carries its code as the returncode.
     */
    private static Reply updateLicense(ServerState state, Request request, boolean subscription) {
        if (state.sessions.get(request.cookie("ci_session")) == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject answer = LicenseServer.update(JsonParser.parseString(request.body).getAsJsonObject());
        String code = answer.get("ReturnCode").getAsString();
        if (!subscription) {
            return Tower.refusal(code, answer.getAsJsonObject("Response").get("description").getAsString());
        }
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        json.add("UpdateLicenseByInAppSubscriptionGoogleResponse", answer);
        json.add("data", new JsonObject());
        return new Reply(200, json);
    }
}
