/*
 * Gson model of the user-data answer. The top level holds a text returncode and a DataBean, and
 * DataBean carries the master-password table, an error description and the account settings, each
 * filled only when its key is present. The nested passcard and secure-note types sit beside them
 * and are built by their constructors or from JSON. A passcard copies itself with clone, so its
 * encrypted payloads can be changed without touching the original. Field names, matched by Gson's
 * default naming, are the JSON keys, so renaming a field changes the wire format.
 */
package com.pelsavio.directpass.model;

/**
 * Answer of the user-data call (and of "create master password"): returncode ("0" = success) and
 * the user's data, or its description on an error.
 */
public class UserDataResponse {
    /**
     * Kept as text and left null when the answer has no returncode key, so a check like
     * "0".equals(getReturncode()) also handles a missing code.
     */
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Each of the three fields is null unless its key is in the answer, so reading masterpassword
     * or settings without first checking the returncode can yield null.
     */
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
         * Declared below the getters, which does not matter to Gson; only the name settings ties
         * it to the JSON key.
         */
        private SettingsBean settings;

        public SettingsBean getSettings() {
            return settings;
        }

        /**
         * The master-password table as the server keeps it; its Gson JSON is the table string
         * that NativeMethodPool and CommonUtils.validateMasterPassword read.
         */
        public static class MasterpasswordBean {
            /**
             * The capitalised names are the JSON keys, so the table string produced from this bean
             * spells Initiator, Major and the rest exactly as written here.
             */
            private String Initiator;
            private String Major;
            private String Auxiliary;
            private String Signature;
            private String Identifier;
            private String Hint;

            /**
             * The other five values have no getter in this class; they are reached through the
             * bean's JSON form.
             */
            public String getHint() {
                return Hint;
            }
        }

        /**
         * A passcard (saved password): the account and three payloads are encrypted under the
         * vault key; accountDecrypted marks an account already in plain text (not sent).
         */
        public static class PasscardBean implements Cloneable {
            private String ID;
            private String ID2;
            private String ID3;
            private String FolderID;
            private String FolderName;
            private String Domain;
            private String Account;
            private AccountMetaBean AccountMeta;
            private FieldsBean Fields;
            private String Location;
            private String FormAction;
            private String SiteID;
            private String DisplayName;
            private AttrEncBean AttrEnc;
            private AttrBean Attr;
            private String ListOrder;
            private String Editable;
            private String LastUsed;
            /**
             * Gson skips transient fields, so a passcard parsed from JSON starts with this flag
             * false, and code must set it after decrypting the account.
             */
            private transient boolean accountDecrypted;

            /**
             * Arguments follow the field order; most are Strings, so swapping two neighbours still
             * compiles and stores the values in the wrong fields.
             */
            public PasscardBean(String ID, String ID2, String ID3, String folderID, String folderName, String domain,
                                String account, AccountMetaBean accountMeta, FieldsBean fields, String location,
                                String formAction, String siteID, String displayName, AttrEncBean attrEnc, AttrBean attr,
                                String listOrder, String editable, String lastUsed, boolean accountDecrypted) {
                this.ID = ID;
                this.ID2 = ID2;
                this.ID3 = ID3;
                FolderID = folderID;
                FolderName = folderName;
                Domain = domain;
                Account = account;
                AccountMeta = accountMeta;
                Fields = fields;
                Location = location;
                FormAction = formAction;
                SiteID = siteID;
                DisplayName = displayName;
                AttrEnc = attrEnc;
                Attr = attr;
                ListOrder = listOrder;
                Editable = editable;
                LastUsed = lastUsed;
                this.accountDecrypted = accountDecrypted;
            }

            /** A copy that shares no encrypted payload with this passcard. */
            @Override
            public Object clone() throws CloneNotSupportedException {
                // super.clone copies every field by reference. Strings are immutable, so sharing
                // them is harmless, but the three EncryptedBean objects are replaced below, so
                // setEncrypted on the copy leaves this passcard's payloads unchanged. Attr stays
                // shared between both.
                PasscardBean copy = (PasscardBean) super.clone();
                // A missing payload stays null in the copy instead of making clone fail.
                copy.AccountMeta = AccountMeta == null ? null : (AccountMetaBean) AccountMeta.clone();
                copy.Fields = Fields == null ? null : (FieldsBean) Fields.clone();
                copy.AttrEnc = AttrEnc == null ? null : (AttrEncBean) AttrEnc.clone();
                return copy;
            }

            /**
             * Setters exist only for the three ids, the account, the three encrypted payloads and
             * the decryption flag; every other value is fixed once built or parsed.
             */
            public String getID() { return ID; }
            public void setID(String ID) { this.ID = ID; }
            public String getID2() { return ID2; }
            public void setID2(String ID2) { this.ID2 = ID2; }
            public String getID3() { return ID3; }
            public void setID3(String ID3) { this.ID3 = ID3; }
            public String getFolderID() { return FolderID; }
            public String getFolderName() { return FolderName; }
            public String getDomain() { return Domain; }
            public String getAccount() { return Account; }
            /**
             * Account and accountDecrypted are independent: replacing the account with plain text
             * also needs setAccountDecrypted(true), or the flag still reports it as encrypted.
             */
            public void setAccount(String account) { Account = account; }
            public AccountMetaBean getAccountMeta() { return AccountMeta; }
            public void setAccountMeta(AccountMetaBean accountMeta) { AccountMeta = accountMeta; }
            public FieldsBean getFields() { return Fields; }
            public void setFields(FieldsBean fields) { Fields = fields; }
            public String getLocation() { return Location; }
            public String getFormAction() { return FormAction; }
            public String getSiteID() { return SiteID; }
            public String getDisplayName() { return DisplayName; }
            public AttrEncBean getAttrEnc() { return AttrEnc; }
            public void setAttrEnc(AttrEncBean attrEnc) { AttrEnc = attrEnc; }
            public AttrBean getAttr() { return Attr; }
            public String getListOrder() { return ListOrder; }
            public String getEditable() { return Editable; }
            public String getLastUsed() { return LastUsed; }
            public boolean isAccountDecrypted() { return accountDecrypted; }
            public void setAccountDecrypted(boolean accountDecrypted) { this.accountDecrypted = accountDecrypted; }

            /** An encrypted payload: {"encrypted": "..."}. */
            public static class EncryptedBean implements Cloneable {
                private String encrypted;

                public String getEncrypted() { return encrypted; }
                public void setEncrypted(String encrypted) { this.encrypted = encrypted; }

                /**
                 * A shallow copy is enough because the only field is an immutable String. The
                 * method stays protected, yet PasscardBean.clone can call it because both are in
                 * the same package.
                 */
                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }

            /**
             * The three subclasses add nothing to the shape. Because they are distinct types, each
             * PasscardBean field and setter accepts only its own payload kind.
             */
            public static class AccountMetaBean extends EncryptedBean {
            }

            public static class FieldsBean extends EncryptedBean {
            }

            public static class AttrEncBean extends EncryptedBean {
            }

            /** The passcard's plain attributes, kept as the JSON they came as. */
            @com.google.gson.annotations.JsonAdapter(com.pelsavio.directpass.model.AttrBeanTypeAdapter.class)
            public static class AttrBean {
                /**
                 * Package-private, as is the constructor, so AttrBeanTypeAdapter in the same
                 * package can read the raw JSON and build the bean from it.
                 */
                final com.google.gson.JsonElement value;

                AttrBean(com.google.gson.JsonElement value) {
                    this.value = value;
                }
            }
        }

        /** A secure note: title and body encrypted under the vault key. */
        public static class SecurenoteBean {
            /**
             * Lower-camel names here, unlike the passcard's capitalised ones, so these JSON keys
             * are id, noteTitle and so on.
             */
            private String id;
            private String noteTitle;
            private String noteBody;
            private String listOrder;
            private String lastModified;
            private String editable;
            private String category;
            private String relativeTime;

            public SecurenoteBean(String id, String noteTitle, String noteBody, String listOrder, String lastModified,
                                  String editable, String category, String relativeTime) {
                this.id = id;
                this.noteTitle = noteTitle;
                this.noteBody = noteBody;
                this.listOrder = listOrder;
                this.lastModified = lastModified;
                this.editable = editable;
                this.category = category;
                this.relativeTime = relativeTime;
            }

            public String getId() { return id; }
            public String getNoteTitle() { return noteTitle; }
            /**
             * Title and body are the only values that can change after construction.
             */
            public void setNoteTitle(String noteTitle) { this.noteTitle = noteTitle; }
            public String getNoteBody() { return noteBody; }
            public void setNoteBody(String noteBody) { this.noteBody = noteBody; }
            public String getListOrder() { return listOrder; }
            public String getLastModified() { return lastModified; }
            public String getEditable() { return editable; }
            public String getCategory() { return category; }
            public String getRelativeTime() { return relativeTime; }
        }

        /** The account's settings as the server keeps them. */
        public static class SettingsBean {
            /**
             * Snake-case names here match the settings keys; renaming one would stop Gson from
             * filling that field.
             */
            private com.pelsavio.directpass.OpenID.OIDTokenState oidc_tokenset;
            private String sorting;
            private String note_sorting;

            public com.pelsavio.directpass.OpenID.OIDTokenState getOidc_tokenset() {
                return oidc_tokenset;
            }

            /**
             * sorting and note_sorting have setters but no getters in this class.
             */
            public void setSorting(String sorting) {
                this.sorting = sorting;
            }

            public void setNote_sorting(String note_sorting) {
                this.note_sorting = note_sorting;
            }

            /**
             * A primitive, so an answer without is_expired reads as false rather than null.
             */
            private boolean is_expired;

            public boolean isIs_expired() {
                return is_expired;
            }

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
                /**
                 * An int, so a missing license_type reads as 0.
                 */
                private int license_type;

                public int getLicense_type() {
                    return license_type;
                }

                /**
                 * Dates and day counts stay as text; remain_days needs parsing before any numeric
                 * comparison.
                 */
                private String expires;
                private String remain_days;

                public String getExpires() {
                    return expires;
                }

                public String getRemain_days() {
                    return remain_days;
                }
            }

            public static class UserLicenseBean {
                private LicenseInfoBean license_info;

                public LicenseInfoBean getLicense_info() {
                    return license_info;
                }

                public static class LicenseInfoBean {
                    /**
                     * remainDays is spelled differently from remain_days in SubscriptionInfoBean;
                     * each name matches its own key, so the two are not interchangeable.
                     */
                    private String remainDays;

                    public String getRemainDays() {
                        return remainDays;
                    }

                    private String serviceID;
                    /**
                     * autoRenew and autoRenewPeriod stay as the text received, not a boolean and a
                     * number.
                     */
                    private String autoRenew;
                    private String autoRenewPeriod;
                    private String skuName;

                    public String getServiceID() {
                        return serviceID;
                    }

                    public String getAutoRenew() {
                        return autoRenew;
                    }

                    public String getAutoRenewPeriod() {
                        return autoRenewPeriod;
                    }

                    public String getSkuName() {
                        return skuName;
                    }
                }
            }
        }
    }
}
