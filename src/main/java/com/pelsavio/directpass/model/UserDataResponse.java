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
    }
}
