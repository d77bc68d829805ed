/*
 * Gson-mapped body of the create-master-password call, filled only through setters: the
 * master-password table, hint, hidden profile and preload note sit under the capitalized keys of
 * the SerializedName annotations. There are no getters, so the fields are read only by reflection,
 * and with Gson's default settings any field left unset, being null, is left out of the JSON.
 */
package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of "create master password": the new master-password table, its hint, the hidden profile
 * and the first secure note, each as NativeMethodPool.CreatePin made them.
 */
public class CreateMPPayLoad {
    /**
     * MasterPin holds the five-part table; Hint is plain text beside it, not inside the table.
     */
    @SerializedName("MasterPin")
    private MasterPinBean masterPin;
    @SerializedName("Hint")
    private String hint;
    @SerializedName("HiddenProfile")
    private HiddenProfileBean hiddenProfile;
    @SerializedName("PreloadSecureNote")
    private PreloadSecureNoteBean preloadSecureNote;

    public void setMasterPin(MasterPinBean masterPin) {
        this.masterPin = masterPin;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHiddenProfile(HiddenProfileBean hiddenProfile) {
        this.hiddenProfile = hiddenProfile;
    }

    public void setPreloadSecureNote(PreloadSecureNoteBean preloadSecureNote) {
        this.preloadSecureNote = preloadSecureNote;
    }

    /**
     * Same five keys as MasterPinBean.MasterpasswordBean, which spells them through capitalized
     * field names instead of annotations; keep both in step when a key changes.
     */
    public static class MasterPinBean {
        @SerializedName("Initiator")
        private String initiator;
        @SerializedName("Major")
        private String major;
        @SerializedName("Auxiliary")
        private String auxiliary;
        @SerializedName("Signature")
        private String signature;
        @SerializedName("Identifier")
        private String identifier;

        public void setInitiator(String initiator) {
            this.initiator = initiator;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public void setAuxiliary(String auxiliary) {
            this.auxiliary = auxiliary;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * Without SerializedName, Gson names these two keys after the fields, accountInfo and
     * passwordInfo, so renaming a field changes the JSON the server receives.
     */
    public static class HiddenProfileBean {
        private String accountInfo;
        private String passwordInfo;

        public void setAccountInfo(String accountInfo) {
            this.accountInfo = accountInfo;
        }

        public void setPasswordInfo(String passwordInfo) {
            this.passwordInfo = passwordInfo;
        }
    }

    public static class PreloadSecureNoteBean {
        @SerializedName("NoteTitle")
        private String noteTitle;
        @SerializedName("NoteBody")
        private String noteBody;

        public void setNoteTitle(String noteTitle) {
            this.noteTitle = noteTitle;
        }

        public void setNoteBody(String noteBody) {
            this.noteBody = noteBody;
        }
    }
}
