/*
 * Parses an accepted subscription licence update with a fresh Gson and reaches the licence through
 * three nested beans: getUpdateLicenseByInAppSubscriptionGoogleResponse, then getResponse, then
 * getLicenseInfo. Any level is null when its key is absent from the JSON, so each step needs a
 * null check.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of an accepted subscription licence update: the licence the account now has.
 */
public class UpdateLicenseByIAPSubResponse {
    @SerializedName("UpdateLicenseByInAppSubscriptionGoogleResponse")
    private UpdateLicenseByInAppSubscriptionGoogleResponseBean updateLicenseByInAppSubscriptionGoogleResponse;

    /**
     * A null json gives null; malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static UpdateLicenseByIAPSubResponse objectFromData(String json) {
        return new Gson().fromJson(json, UpdateLicenseByIAPSubResponse.class);
    }

    public UpdateLicenseByInAppSubscriptionGoogleResponseBean getUpdateLicenseByInAppSubscriptionGoogleResponse() {
        return updateLicenseByInAppSubscriptionGoogleResponse;
    }

    public static class UpdateLicenseByInAppSubscriptionGoogleResponseBean {
        @SerializedName("Response")
        private ResponseBean response;

        public ResponseBean getResponse() {
            return response;
        }

        public static class ResponseBean {
            @SerializedName("LicenseInfo")
            private LicenseInfoBean licenseInfo;

            public LicenseInfoBean getLicenseInfo() {
                return licenseInfo;
            }

            /**
             * Every value, the remaining days included, is kept as the String the server sent; a
             * caller that wants a number, such as 30 from "30", must parse it and handle a missing
             * or non-numeric value.
             */
            public static class LicenseInfoBean {
                @SerializedName("ServiceID")
                private String serviceID;
                @SerializedName("ServiceStatus")
                private String serviceStatus;
                @SerializedName("AutoRenew")
                private String autoRenew;
                @SerializedName("AutoRenewPeriod")
                private String autoRenewPeriod;
                @SerializedName("RemainDays")
                private String remainDays;

                public String getServiceID() {
                    return serviceID;
                }

                public String getServiceStatus() {
                    return serviceStatus;
                }

                public String getAutoRenew() {
                    return autoRenew;
                }

                public String getAutoRenewPeriod() {
                    return autoRenewPeriod;
                }

                public String getRemainDays() {
                    return remainDays;
                }
            }
        }
    }
}
