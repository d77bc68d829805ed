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

        private SettingsBean settings;

        public SettingsBean getSettings() {
            return settings;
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

        /** The account's settings: its subscription and licence (remain days as text). */
        public static class SettingsBean {
            private String description;
            private SubscriptionInfoBean subscription_info;
            private UserLicenseBean user_license;

            public String getDescription() {
                return description;
            }

            public SubscriptionInfoBean getSubscription_info() {
                return subscription_info;
            }

            public UserLicenseBean getUser_license() {
                return user_license;
            }

            public static class SubscriptionInfoBean {
                private int license_type;

                public int getLicense_type() {
                    return license_type;
                }
            }

            public static class UserLicenseBean {
                private LicenseInfoBean license_info;

                public LicenseInfoBean getLicense_info() {
                    return license_info;
                }

                public static class LicenseInfoBean {
                    private String remainDays;

                    public String getRemainDays() {
                        return remainDays;
                    }
                }
            }
        }
    }
}
