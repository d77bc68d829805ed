/*
 * Request body of the change-master-password call: the method name, the new master-password table
 * and the hint, all set through setters. Method and hint can also be read back; the table cannot.
 */
package com.pelsavio.directpass.model;

/**
 * Body of "change master password": the API method, the new master-password table and its hint.
 */
public class MasterPinBean {
    private String method;
    private MasterpasswordBean masterpassword;
    private String hint;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMasterpassword(MasterpasswordBean masterpassword) {
        this.masterpassword = masterpassword;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /** The table as NativeMethodPool.ChangePin made it. */
    public static class MasterpasswordBean {
        /**
         * Capitalized field names with no SerializedName: a serializer that keys by field name
         * emits Initiator, Major, Auxiliary, Signature and Identifier, the same keys
         * CreateMPPayLoad annotates, so these names must not be changed to camel case.
         */
        private String Initiator;
        private String Major;
        private String Auxiliary;
        private String Signature;
        private String Identifier;

        public void setInitiator(String initiator) {
            Initiator = initiator;
        }

        public void setMajor(String major) {
            Major = major;
        }

        public void setAuxiliary(String auxiliary) {
            Auxiliary = auxiliary;
        }

        public void setSignature(String signature) {
            Signature = signature;
        }

        public void setIdentifier(String identifier) {
            Identifier = identifier;
        }
    }
}
