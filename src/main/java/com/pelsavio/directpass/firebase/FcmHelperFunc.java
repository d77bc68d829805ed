package com.pelsavio.directpass.firebase;

import org.json.JSONObject;

/**
 * Helpers for the JSON strings of server answers and messages.
 */
public class FcmHelperFunc {
    /**
     * The string value of key, at the top level (parentKey "") or in the object parentKey; "" when
     * the JSON, the object or the key is absent.
     */
    public static String getValueFromJsonString(String json, String parentKey, String key) {
        try {
            JSONObject object = new JSONObject(json);
            if (!parentKey.isEmpty()) {
                object = object.optJSONObject(parentKey);
            }
            return object == null ? "" : object.optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Firebase instance token, or null: there is no token before one was fetched from
     * Google's servers, and no FirebaseApp where none was initialised (as here).
     */
    public static String getFcmToken() {
        try {
            return com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
