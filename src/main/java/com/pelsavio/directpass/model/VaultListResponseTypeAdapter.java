/*
 * Turns either shape of the vault answer into one VaultListResponse with a flat list, passing each
 * vault to Gson's normal DataBean mapping.
 */
package com.pelsavio.directpass.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads a VaultListResponse whose "data" is a list of vaults or an object holding them by id,
 * and whose returncode is a string or a number.
 */
public class VaultListResponseTypeAdapter implements JsonDeserializer<VaultListResponse> {
    @Override
    public VaultListResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        VaultListResponse response = new VaultListResponse();
        // getAsString turns a numeric 0 into "0", so callers compare text in both cases; a missing
        // key gives null.
        response.returncode = object.has("returncode") ? object.get("returncode").getAsString() : null;
        // The list is always created, so a missing data key, or a value that is neither an array
        // nor an object, yields an empty list rather than null.
        response.data = new ArrayList<>();
        JsonElement data = object.get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement item : data.getAsJsonArray()) {
                response.data.add(context.deserialize(item, VaultListResponse.DataBean.class));
            }
        } else if (data != null && data.isJsonObject()) {
            // In the object form the keys are dropped and only the values are kept, in the
            // object's entry order.
            for (Map.Entry<String, JsonElement> item : data.getAsJsonObject().entrySet()) {
                response.data.add(context.deserialize(item.getValue(), VaultListResponse.DataBean.class));
            }
        }
        return response;
    }
}
