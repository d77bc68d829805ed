package stubs.server;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;

/**
 * Stand-in for the Portal server (placeholder host https://portal.example): creating and changing
 * the master-password table of the account of the session in the Cookie header, which the
 * Portal shares with the Tower. Answers as the Tower does.
 */
class Portal {
    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "POST /api/masterpassword/create": return Tower.createMasterPassword(state, request);
            case "POST /api/masterpassword/change": return Tower.changeMasterPassword(state, request);
            default: return null;
        }
    }
}
