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

    /** The push-messaging token; none here, as Firebase messaging needs Google's servers. */
    public static String getFcmToken() {
        return "";
    }
}
