package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;
import com.google.gson.JsonElement;

/**
 * Stand-in for the Tower (vault) server, placeholder host https://tower.example: sign-in with an
 * access token of the identity provider gives a ci_session; the other calls need that session
 * in the Cookie header, except the master-password reset, which carries the account and its
 * password. Answers carry a returncode ("0" = success) with HTTP 200.
 */
class Tower {
    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "POST /api/signin": return signin(state, request);
            case "GET /api/device/status": return deviceStatus(state, request);
            case "GET /api/account/info": return accountInfo(state, request);
            case "POST /api/localmode/settings": return localmodeSettings(state, request);
            case "POST /api/masterpassword/switchLocalMode": return switchLocalMode(state, request);
            case "POST /api/uploadLocalData": return uploadLocalData(state, request);
            case "POST /api/masterpassword/reset": return resetMasterPassword(state, request);
            case "POST /api/masterpassword/create": return createMasterPassword(state, request);
            case "POST /api/masterpassword/change": return changeMasterPassword(state, request);
            case "GET /api/userdata": return userData(state, request);
            case "GET /api/vault/list": return list(state, request, false);
            case "GET /api/passcard/list": return list(state, request, true);
            case "GET /api/sessionkey": return sessionKey(state, request);
            case "GET /api/settings/force": return settingsForce(state, request);
            case "POST /api/signout": return signout(state, request);
            case "GET /api/settings": return settings(state, request);
            case "POST /api/settings/edit": return editSettings(state, request);
            default: return null;
        }
    }

    private static Reply signin(ServerState state, Request request) {
        String authorization = request.header("Authorization");
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Account account = state.accountOfAccessToken(token);
        if (account == null) {
            return refusal("98000004", "Sign-in failed");
        }
        String session = ServerState.randomHex(16);
        state.sessions.put(session, account);
        Reply reply = success(accountData(account));
        reply.json.addProperty("ci_session", session);
        return reply;
    }

    private static Reply deviceStatus(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        JsonObject data = accountData(account);
        data.addProperty("has_masterpassword", account.masterPasswordTable != null);
        data.addProperty("is_local_mode", false);
        data.addProperty("need_migration", String.valueOf(account.legacyPin != null));
        return success(data);
    }

    private static Reply accountInfo(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        return account == null ? refusal("94010001", "Need Sign-in First") : success(accountData(account));
    }

    private static JsonObject accountData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("account", account.email);
        data.addProperty("caid", account.caid);
        return data;
    }

    static Reply success(JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        json.add("data", data);
        return new Reply(200, json);
    }

    static Reply refusal(String returncode, String description) {
        JsonObject data = new JsonObject();
        data.addProperty("description", description);
        JsonObject json = new JsonObject();
        json.addProperty("returncode", returncode);
        json.add("data", data);
        return new Reply(200, json);
    }

    /** A local-mode user moves to the session's account: the account takes over local-mode settings. */
    private static Reply localmodeSettings(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        account.fromLocalMode = true;
        return success(accountData(account));
    }

    /** The local master-password table and hint become the account's ("masterpassword", "hint"). */
    private static Reply switchLocalMode(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String table = body.has("masterpassword") ? body.get("masterpassword").getAsString() : "";
        if (table.isEmpty()) {
            return refusal("94010002", "Wrong Parameters");
        }
        account.masterPasswordTable = table;
        account.masterPasswordHint = body.has("hint") ? body.get("hint").getAsString() : "";
        return success(accountData(account));
    }

    /** The last step of the move: only after the settings step of the same account. */
    private static Reply uploadLocalData(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        if (!account.fromLocalMode) {
            return refusal("94010002", "Wrong Parameters");
        }
        JsonObject local = JsonParser.parseString(request.body).getAsJsonObject();
        addItems(account.passcards, local, "Passcards");
        addItems(account.securenotes, local, "Securenote");
        addItems(account.vaults, local, "Vault");
        account.localDataUploaded = true;
        return success(accountData(account));
    }

    /** Clears the master password of the account whose e-mail and password the body carries. */
    private static Reply resetMasterPassword(ServerState state, Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        Account account = state.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null || !body.has("password") || !account.password.equals(body.get("password").getAsString())) {
            return refusal("98000004", "Sign-in failed");
        }
        account.masterPasswordTable = null;
        account.masterPasswordHint = null;
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }

    /**
     * Stores the first master-password table of the session's account: body {MasterPin:
     * {Initiator, Major, Auxiliary, Signature, Identifier}, Hint, HiddenProfile, PreloadSecureNote
     * {NoteTitle, NoteBody}}; the hidden profile is kept and the note becomes the account's first
     * secure note. The answer's data holds the stored table as "masterpassword".
     */
    static Reply createMasterPassword(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        if (account.masterPasswordTable != null) {
            return refusal("94010003", "Master password exists");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject table = masterPasswordTable(body.getAsJsonObject("MasterPin"), body.get("Hint"));
        if (table == null) {
            return refusal("94010002", "Wrong Parameters");
        }
        account.masterPasswordTable = table.toString();
        account.hiddenProfile = body.getAsJsonObject("HiddenProfile");
        JsonObject note = body.getAsJsonObject("PreloadSecureNote");
        if (note != null) {
            JsonObject first = new JsonObject();
            first.add("noteTitle", note.get("NoteTitle"));
            first.add("noteBody", note.get("NoteBody"));
            account.securenotes.asList().add(0, first);
        }
        JsonObject data = new JsonObject();
        data.add("masterpassword", table);
        return success(data);
    }

    /** Replaces the table: body {method, masterpassword: {Initiator, ...}, hint}. */
    static Reply changeMasterPassword(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        if (account.masterPasswordTable == null) {
            return refusal("94010002", "No master password");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject table = masterPasswordTable(body.getAsJsonObject("masterpassword"), body.get("hint"));
        if (table == null) {
            return refusal("94010002", "Wrong Parameters");
        }
        account.masterPasswordTable = table.toString();
        return success(new JsonObject());
    }

    /** The account's data: its master-password table (94010002 when it has none yet), settings and hidden profile. */
    static Reply userData(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        if (account.masterPasswordTable == null) {
            return refusal("94010002", "No master password");
        }
        JsonObject data = new JsonObject();
        data.add("masterpassword", JsonParser.parseString(account.masterPasswordTable));
        data.add("settings", settings(account));
        data.add("HiddenProfile", account.hiddenProfile);
        return success(data);
    }

    /** The account's passcards or vaults. */
    private static Reply list(ServerState state, Request request, boolean passcards) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        json.add("data", passcards ? account.passcards : account.vaults);
        return new Reply(200, json);
    }

    /** The five table fields plus the hint; null if a field is missing. */
    private static JsonObject masterPasswordTable(JsonObject pin, JsonElement hint) {
        if (pin == null) {
            return null;
        }
        JsonObject table = new JsonObject();
        for (String field : new String[]{"Initiator", "Major", "Auxiliary", "Signature", "Identifier"}) {
            if (!pin.has(field) || pin.get(field).isJsonNull()) {
                return null;
            }
            table.add(field, pin.get(field));
        }
        table.addProperty("Hint", hint == null || hint.isJsonNull() ? "" : hint.getAsString());
        return table;
    }

    /** The items of one kind of the local vault (its value is the JSON text {returncode, data: [...]}), as they are. */
    private static void addItems(com.google.gson.JsonArray target, JsonObject local, String kind) {
        if (local.has(kind) && !local.get(kind).isJsonNull()) {
            JsonObject list = JsonParser.parseString(local.get(kind).getAsString()).getAsJsonObject();
            if (list.has("data") && list.get("data").isJsonArray()) {
                target.addAll(list.getAsJsonArray("data"));
            }
        }
    }

    /** A session key for the device (query "device"), the same one each time; the body is the key itself. */
    private static Reply sessionKey(ServerState state, Request request) {
        String device = request.query("device");
        if (device.isEmpty()) {
            return refusal("94010002", "Wrong Parameters");
        }
        Reply reply = new Reply(200, null);
        reply.html = state.sessionKeys.computeIfAbsent(device, d -> ServerState.randomHex(16));
        return reply;
    }

    /** The session's account's settings. */
    private static Reply settingsForce(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        return account == null ? refusal("94010001", "Need Sign-in First") : success(settings(account));
    }

    /**
     * An account's settings: subscription_info {license_type, expires (yyyy/MM/dd, today plus the
     * days left), remain_days}, user_license {license_info {remainDays}}.
     */
    private static JsonObject settings(Account account) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("license_type", account.licenseType);
        subscription.addProperty("expires", java.time.LocalDate.now().plusDays(account.licenseRemainDays).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        subscription.addProperty("remain_days", String.valueOf(account.licenseRemainDays));
        JsonObject licenseInfo = new JsonObject();
        licenseInfo.addProperty("remainDays", String.valueOf(account.licenseRemainDays));
        JsonObject license = new JsonObject();
        license.add("license_info", licenseInfo);
        JsonObject data = new JsonObject();
        data.add("subscription_info", subscription);
        data.add("user_license", license);
        return data;
    }

    /** Ends the session; one the server no longer knows is ended already. */
    private static Reply signout(ServerState state, Request request) {
        state.sessions.remove(request.cookie("ci_session"));
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }

    /** The session's account's settings: the list orders it stored ({} before any). */
    private static Reply settings(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        return success(state.settings.getOrDefault(account.email, new JsonObject()).deepCopy());
    }

    /** Stores the list orders of the body's settings ("sorting", "note_sorting"). */
    private static Reply editSettings(ServerState state, Request request) {
        Account account = state.sessions.get(request.cookie("ci_session"));
        if (account == null) {
            return refusal("94010001", "Need Sign-in First");
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject stored = state.settings.computeIfAbsent(account.email, email -> new JsonObject());
        for (String field : new String[]{"sorting", "note_sorting"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                stored.add(field, body.get(field));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("returncode", "0");
        return new Reply(200, json);
    }
}
