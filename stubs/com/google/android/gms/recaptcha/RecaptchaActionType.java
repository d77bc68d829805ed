/* Stand-in for Google's reCAPTCHA client (see Recaptcha): an action's name. */
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {
    final String name;

    public RecaptchaActionType(String name) {
        this.name = name;
    }
}
