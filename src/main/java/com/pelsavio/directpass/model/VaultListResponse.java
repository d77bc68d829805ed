/*
 * Holds the vault list once VaultListResponseTypeAdapter has filled its package-private fields
 * directly. Each DataBean is one vault, read by Gson field by field and editable through its
 * setters.
 */
package com.pelsavio.directpass.model;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The vaults (free-form secure items) as JSON: returncode ("0" = usable) and the items. Title,
 * Content and ExtraNote are the encrypted texts; the other values are kept as they come.
 */
public class VaultListResponse {
    /**
     * Package-private with no setters, so only code in this package, such as the adapter, can set
     * them.
     */
    String returncode;
    List<DataBean> data;

    public String getReturncode() {
        return returncode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String ID;
        /**
         * JsonElement accepts a string, number, object or array alike, so readers must check its
         * kind before calling getAsString or getAsJsonObject.
         */
        private JsonElement Attr;
        private JsonElement Category;
        /**
         * Content, ExtraNote and Title are plain Strings, so an object or array value for them
         * fails parsing instead of being kept.
         */
        private String Content;
        private String ExtraNote;
        private JsonElement ReportMeasure;
        private String Title;
        private JsonElement LastModified;
        private JsonElement CreatedAt;
        private JsonElement LastUsed;

        /**
         * The explicit no-argument constructor lets both Gson and code create an empty vault and
         * fill it through the setters.
         */
        public DataBean() {
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public JsonElement getAttr() {
            return Attr;
        }

        public void setAttr(JsonElement attr) {
            Attr = attr;
        }

        public JsonElement getCategory() {
            return Category;
        }

        public void setCategory(JsonElement category) {
            Category = category;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getExtraNote() {
            return ExtraNote;
        }

        public void setExtraNote(String extraNote) {
            ExtraNote = extraNote;
        }

        public JsonElement getReportMeasure() {
            return ReportMeasure;
        }

        public void setReportMeasure(JsonElement reportMeasure) {
            ReportMeasure = reportMeasure;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public JsonElement getLastModified() {
            return LastModified;
        }

        public void setLastModified(JsonElement lastModified) {
            LastModified = lastModified;
        }

        public JsonElement getCreatedAt() {
            return CreatedAt;
        }

        public void setCreatedAt(JsonElement createdAt) {
            CreatedAt = createdAt;
        }

        public JsonElement getLastUsed() {
            return LastUsed;
        }

        public void setLastUsed(JsonElement lastUsed) {
            LastUsed = lastUsed;
        }
    }
}
