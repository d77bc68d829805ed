/* Stand-in for Google's reCAPTCHA client (see Recaptcha): the action a token is asked for. */
package com.google.android.gms.recaptcha;

public class RecaptchaAction {
    private final RecaptchaActionType type;

    public RecaptchaAction(RecaptchaActionType type) {
        this.type = type;
    }

    public String getAction() {
        return type.name;
    }
}
