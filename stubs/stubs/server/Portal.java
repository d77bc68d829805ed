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
            case "GET /api/userdata": return Tower.userData(state, request);
            case "GET /api/datacontrol/isAbleToMerge": return isAbleToMerge(state, request);
            case "GET /api/settings/force": return settingsForce(state, request);
            case "POST /api/passcard/import": return importItems(state, request, "passcards");
            case "POST /api/securenote/import": return importItems(state, request, "securenotes");
            case "POST /api/vault/import": return importItems(state, request, "vaults");
            case "POST /api/dwm/pincode": return IdSecurity.sendPin(state, request);
            case "GET /api/dwm/token": return IdSecurity.issueToken(state, request);
            case "POST /api/share": return share(state, request);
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

    /**
     * Local (trial) data can go into the session's account as it is only while the account has
     * neither a master-password table nor any data of its own.
     */
    private static Reply isAbleToMerge(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_able_to_merge", account.masterPasswordTable == null
                && account.passcards.isEmpty() && account.securenotes.isEmpty() && account.vaults.isEmpty());
        return Tower.success(data);
    }

    /** The account's settings: whether its licence has expired. */
    private static Reply settingsForce(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_expired", account.expired);
        return Tower.success(data);
    }

    /**
     * Adds the items of the body (a JSON list, already encrypted for the account) to the account's
     * passcards, secure notes or vaults: {returncode, _new, _update, success, data}; on an error
     * data is the description.
     */
    private static Reply importItems(ServerState state, Request request, String kind) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        JsonObject json = new JsonObject();
        if (account == null) {
            json.addProperty("returncode", "94010001");
            json.addProperty("data", "Need Sign-in First");
            return new Reply(200, json);
        }
        com.google.gson.JsonArray items = JsonParser.parseString(request.body).getAsJsonArray();
        (kind.equals("passcards") ? account.passcards : kind.equals("vaults") ? account.vaults : account.securenotes).addAll(items);
        json.addProperty("returncode", "0");
        json.addProperty("_new", items.size());
        json.addProperty("_update", 0);
        json.addProperty("success", items.size());
        json.addProperty("data", "");
        return new Reply(200, json);
    }

    /**
     * Stores a shared password: body SharePayload {share_id, title, note, expired_at,
     * max_access_count, access_code, enc_data}. The server never sees the key: it stays in the
     * link's fragment.
     */
    private static Reply share(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return Tower.refusal("94010001", "Need Sign-in First");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String shareId = text(body, "share_id");
        int maxAccessCount = body.has("max_access_count") ? body.get("max_access_count").getAsInt() : 0;
        long expiredAt = body.has("expired_at") ? body.get("expired_at").getAsLong() : 0;
        if (!shareId.matches("[A-Za-z0-9_-]{22}") || text(body, "enc_data").isEmpty() || !text(body, "access_code").matches("\\d{6}")
                || text(body, "title").length() > 32 || text(body, "note").length() > 64
                || maxAccessCount < 1 || maxAccessCount > 5 || expiredAt <= System.currentTimeMillis() / 1000) {
            return Tower.refusal("94010002", "Wrong Parameters");
        }
        if (state.shares.containsKey(shareId)) {
            return Tower.refusal("94010041", "Duplicated shared data");
        }
        body.addProperty("owner", account.email);
        state.shares.put(shareId, body);
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
