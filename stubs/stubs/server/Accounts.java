package stubs.server;

import stubs.server.ReplacementServer.Reply;
import stubs.server.ReplacementServer.Request;
import stubs.server.ServerState.Account;

/**
 * Stand-in for the accounts site's sign-up pages (placeholder host https://accounts.example), the
 * pages the app shows in a WebView: GET /mobile_signup gives a form; posting it creates the
 * account, opens a Tower session for it (cookie ci_session) and sends the page on to
 * /masterpassword, where the app takes over. The form's "sign in" link is /signin.
 */
class Accounts {
    static Reply handle(ServerState state, Request request) {
        switch (request.method + " " + request.path) {
            case "GET /mobile_signup": return Reply.html(200, signupPage(""));
            case "POST /mobile_signup": return signup(state, request);
            case "GET /masterpassword": return Reply.html(200, page("<p>Your account is ready. Next, create your master password.</p>"));
            default: return null;
        }
    }

    private static Reply signup(ServerState state, Request request) {
        String email = request.form().get("account");
        String password = request.form().get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.length() < 8) {
            return Reply.html(200, signupPage("Enter an e-mail address and a password of 8 characters or more."));
        }
        Account account = state.addAccount(email, password);
        if (account == null) {
            return Reply.html(200, signupPage("An account with this e-mail address exists already."));
        }
        String session = ServerState.randomHex(16);
        state.sessions.put(session, account);
        Reply reply = Reply.html(302, page("<a href=\"masterpassword\">Continue</a>"));
        reply.headers.put("Set-Cookie", "ci_session=" + session + "; Path=/; HttpOnly");
        reply.headers.put("Location", "masterpassword");
        return reply;
    }

    private static String signupPage(String error) {
        return page((error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"mobile_signup\""
                + " onsubmit=\"if (window.JSInterface) JSInterface.startLoading();\">"
                + "<input type=\"email\" name=\"account\" placeholder=\"E-mail address\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Create account</button></form>"
                + "<p><a href=\"signin\">I have an account: sign in</a></p>");
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Create account</title></head><body>"
                + body + "</body></html>";
    }
}
