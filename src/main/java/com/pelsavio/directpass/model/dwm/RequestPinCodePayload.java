package com.pelsavio.directpass.model.dwm;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of "send a PIN code to the monitored e-mail": the address as typed and the
 * display locale (upper case), the language of the mail.
 */
public class RequestPinCodePayload {
    @SerializedName("email")
    private String email;
    @SerializedName("locale")
    private String locale;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
