/* Stand-in for Google's reCAPTCHA client (see Recaptcha): the handle init gives. */
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
    private final String siteKey;

    RecaptchaHandle(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }
}
