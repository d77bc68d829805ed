/*
 * Carries seven optional values (title, note, encrypted data, share id, access code, access limit
 * and expiry) and writes them out as JSON with Gson, each under the snake_case key given by its
 * @SerializedName. Every field starts null and the setters store values exactly as given, so any
 * field left unset is absent from the JSON.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SharePayload {
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("max_access_count")
    private Integer maxAccessCount;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Boxed Long rather than long, so an unset expiry stays null and is left out of the JSON
     * instead of being written as 0.
     */
    @Expose
    @SerializedName("expired_at")
    private Long expiredAt;
    @Expose
    @SerializedName("enc_data")
    private String encData;
    @Expose
    @SerializedName("share_id")
    private String shareId;
    @Expose
    @SerializedName("access_code")
    private String accessCode;

    public String getAccessCode()
    {
        return this.accessCode;
    }

    public String getEncData()
    {
        return this.encData;
    }

    public Long getExpiredAt()
    {
        return this.expiredAt;
    }

    public Integer getMaxAccessCount()
    {
        return this.maxAccessCount;
    }

    public String getNote()
    {
        return this.note;
    }

    public String getShareId()
    {
        return this.shareId;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setAccessCode(String accessCode)
    {
        this.accessCode = accessCode;
    }

    public void setEncData(String encData)
    {
        this.encData = encData;
    }

    public void setExpiredAt(Long expiredAt)
    {
        this.expiredAt = expiredAt;
    }

    public void setMaxAccessCount(Integer maxAccessCount)
    {
        this.maxAccessCount = maxAccessCount;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setShareId(String shareId)
    {
        this.shareId = shareId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String toJsonString()
    {
        // The default Gson built here does not check @Expose and skips null fields, so a payload
        // with only title set to "a" becomes {"title":"a"}.
        return new Gson().toJson(this);
    }
}
