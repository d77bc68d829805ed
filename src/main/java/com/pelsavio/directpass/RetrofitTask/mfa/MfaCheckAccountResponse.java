/*
 * Gson model of the account-check answer. Gson fills the private fields through their
 * SerializedName keys, and other code reads them only through getters. DataBean nests the account
 * details and MfaConfig, which MfaConfigResponse reuses. Only MfaConfig implements Serializable;
 * the outer classes don't. Fields missing from the JSON stay null, 0 or false.
 */
package com.pelsavio.directpass.RetrofitTask.mfa;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of the 2FA server's account check: returncode, the session it opened and the
 * account's data with its two-factor config.
 */
public class MfaCheckAccountResponse {
    @SerializedName("returncode")
    private String returncode;
    @SerializedName("ci_session")
    private String ci_session;
    @SerializedName("data")
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public String getCi_session() {
        return ci_session;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The account part of the answer; like the outer class it has getters only, so it is read-only
     * after parsing.
     */
    public static class DataBean {
        @SerializedName("mfa_config")
        private MfaConfig mfaConfig;
        @SerializedName("description")
        private String description;
        @SerializedName("account")
        private String account;
        @SerializedName("username")
        private String userName;
        /**
         * Stays false when the key is missing.
         */
        @SerializedName("need_migration")
        private boolean need_migration;

        public MfaConfig getMfaConfig() {
            return mfaConfig;
        }

        public String getDescription() {
            return description;
        }

        public String getAccount() {
            return account;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isNeed_migration() {
            return need_migration;
        }

        /** The account's two-factor config; the first method is the one in use. */
        public static class MfaConfig implements Serializable {
            /**
             * Kept as an int, as the JSON sends it; 0 when the key is missing.
             */
            @SerializedName("mfa_enable")
            private int isMfaEnable;
            /**
             * Null when the key is missing, so read the first entry only after a null check.
             */
            @SerializedName("mfa_method")
            private List<String> mfaMethod;
            @SerializedName("sms")
            private String smsPhoneNumber;
            @SerializedName("email")
            private String emailForMfa;
            /**
             * An int flag, 0 when the key is missing.
             */
            @SerializedName("should_resend")
            private int shouldResend;

            public int getIsMfaEnable() {
                return isMfaEnable;
            }

            public List<String> getMfaMethod() {
                return mfaMethod;
            }

            /**
             * The only setter in these classes. Whatever list is set here decides, by its first
             * entry, the method in use.
             */
            public void setMfaMethod(List<String> mfaMethod) {
                this.mfaMethod = mfaMethod;
            }

            public String getSmsPhoneNumber() {
                return smsPhoneNumber;
            }

            public String getEmailForMfa() {
                return emailForMfa;
            }

            public int getShouldResend() {
                return shouldResend;
            }
        }
    }
}
