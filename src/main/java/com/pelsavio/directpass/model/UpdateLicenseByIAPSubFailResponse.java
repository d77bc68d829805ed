/*
 * Parses the body of a refused licence update with a fresh Gson per call and exposes it through
 * read-only getters. Two status codes sit at different depths: the Portal's returncode at the top
 * and the licence server's ReturnCode inside the nested bean.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a refused licence update: the Portal's returncode and data, and the licence
 * server's own ReturnCode and Response.
 */
public class UpdateLicenseByIAPSubFailResponse {
    private String returncode;
    /**
     * Kept as Object because its shape is not fixed; Gson then builds maps, lists, strings, Double
     * numbers or booleans, so callers must check the type before casting.
     */
    private Object data;
    @SerializedName("UpdateLicenseByInAppSubscriptionGoogleResponse")
    private UpdateLicenseByInAppSubscriptionGoogleResponseBean updateLicenseByInAppSubscriptionGoogleResponse;

    public static UpdateLicenseByIAPSubFailResponse objectFromData(String json) {
        return new Gson().fromJson(json, UpdateLicenseByIAPSubFailResponse.class);
    }

    public String getReturncode() {
        return returncode;
    }

    public Object getData() {
        return data;
    }

    public UpdateLicenseByInAppSubscriptionGoogleResponseBean getUpdateLicenseByInAppSubscriptionGoogleResponse() {
        return updateLicenseByInAppSubscriptionGoogleResponse;
    }

    public static class UpdateLicenseByInAppSubscriptionGoogleResponseBean {
        @SerializedName("ReturnCode")
        private String returnCode;
        @SerializedName("Response")
        private Object response;

        public String getReturnCode() {
            return returnCode;
        }

        public Object getResponse() {
            return response;
        }
    }
}
