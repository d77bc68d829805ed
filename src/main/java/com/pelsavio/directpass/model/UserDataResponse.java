package com.pelsavio.directpass.model;

/**
 * Answer of the user-data call (and of "create master password"): returncode ("0" = success) and
 * the user's data, or its description on an error.
 */
public class UserDataResponse {
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private MasterpasswordBean masterpassword;
        private String description;

        public MasterpasswordBean getMasterpassword() {
            return masterpassword;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The master-password table as the server keeps it; its Gson JSON is the table string
         * that NativeMethodPool and CommonUtils.validateMasterPassword read.
         */
        public static class MasterpasswordBean {
            private String Initiator;
            private String Major;
            private String Auxiliary;
            private String Signature;
            private String Identifier;
            private String Hint;

            public String getHint() {
                return Hint;
            }
        }

        /** The account's settings, as the settings calls give and take them. */
        public static class SettingsBean {
            private String description;
            private com.pelsavio.directpass.OpenID.OIDTokenState oidc_tokenset;
            private String sorting;
            private String note_sorting;

            public String getDescription() {
                return description;
            }

            public com.pelsavio.directpass.OpenID.OIDTokenState getOidc_tokenset() {
                return oidc_tokenset;
            }

            public void setSorting(String sorting) {
                this.sorting = sorting;
            }

            public void setNote_sorting(String note_sorting) {
                this.note_sorting = note_sorting;
            }
        }
    }
}
