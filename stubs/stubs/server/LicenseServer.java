package stubs.server;

import com.google.gson.JsonObject;

/**
 * Stand-in for the licence server (not the real one): it can't check a purchase with the store,
 * so it refuses every licence update. The Portal asks it and passes its answer on.
 */
class LicenseServer {
    static final String REFUSED = "94060001";

    /** The answer to a licence update: always a refusal, with its code and description. */
    static JsonObject update(JsonObject purchase) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ReturnCode", REFUSED);
        JsonObject response = new JsonObject();
        response.addProperty("description", "License update refused: purchase "
                + (purchase.has("orderId") ? purchase.get("orderId").getAsString() : "") + " not verified");
        answer.add("Response", response);
        return answer;
    }
}
